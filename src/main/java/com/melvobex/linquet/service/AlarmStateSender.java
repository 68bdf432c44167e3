/*
 * Posts one tag's alarm settings to the server as a URL-encoded form on its own thread. On an HTTP
 * 200 reply it first broadcasts a settings-changed intent. It then hands the JSON reply to
 * LinquetApiClient.saveTokenIfValid and calls sendTagBroadcast with 3 if service.isSuccessStatus
 * accepts the reply. Nothing is sent while the tag reports isNeedsUpdate. The LinquetApiClient
 * passed in supplies the Android context, the debug flag and the reply helpers, and run only works
 * off the caller's thread when it is reached through start().
 */
package com.melvobex.linquet.service;

import android.content.Intent;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;
import com.melvobex.linquet.util.LinquetApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a Tag's alarm settings to the server, unless the Tag still needs an update.
 */
final class AlarmStateSender extends Thread {
    /**
     * Tag whose getters supply the form values; they are read when run executes, not when the
     * sender is built.
     */
    private final Tag settings;

    /**
     * Owner giving access to the context for preferences and broadcasts, the debug flag and the
     * reply checks.
     */
    final LinquetApiClient service;

    AlarmStateSender(LinquetApiClient service, Tag tag) {
        super();
        this.service = service;
        settings = tag;
    }

    @Override
    public final void run() {
        super.run();
        try {
            // A tag flagged as needing an update is skipped entirely, so no request and no
            // broadcast happen.
            if (settings.isNeedsUpdate()) {
                return;
            }

            // Initialize HTTP client
            HttpClient httpclient = new DefaultHttpClient();
            // A fresh DefaultHttpClient is used here with no custom retry handler, unlike the name
            // and attribute uploaders. The post address comes from AppPrefs.getServerUrl, given
            // the service context and a fixed default.
            HttpPost httppost = new HttpPost(AppPrefs.getServerUrl(service.context, "https://tagservice.example/API/AttributeChanged"));
            InputStream inputstream = null;
            StringBuffer strbuffer = null;

            // Attach attributes for submitting changes to
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Fields go out in this order: email, devicemac, alarm, alarmRingtone, alarmVolume
            // (filled from getStreamType), alarmMode, vibration, batteryLevel, version, action
            // fixed to N/A, phonemac, Auth_Token. Numeric getters pass through String.valueOf,
            // while ringtone and battery are sent as the strings the tag returns.
            nameValuePairs.add(new BasicNameValuePair("email",
                    AppPrefs.getUsername(service.context)));
            nameValuePairs.add(new BasicNameValuePair("devicemac",
                    String.valueOf(settings.getMac())));
            nameValuePairs.add(new BasicNameValuePair("alarm",
                    String.valueOf(settings.getAlarm())));
            nameValuePairs.add(new BasicNameValuePair("alarmRingtone",
                    settings.getRingtone()));
            nameValuePairs.add(new BasicNameValuePair("alarmVolume",
                    String.valueOf(settings.getStreamType())));
            nameValuePairs.add(new BasicNameValuePair("alarmMode",
                    String.valueOf(settings.getAlarmMode())));
            nameValuePairs.add(new BasicNameValuePair("vibration",
                    String.valueOf(settings.getVibrate())));
            nameValuePairs.add(new BasicNameValuePair("batteryLevel",
                    settings.getBattery()));
            nameValuePairs.add(new BasicNameValuePair("version",
                    String.valueOf(settings.getFirmwareVersion())));
            nameValuePairs.add(new BasicNameValuePair("action", "N/A"));
            nameValuePairs.add(new BasicNameValuePair("phonemac", LinquetApplication
                    .getPhoneMac()));
            // The access token is read from AppPrefs on each run, so every post carries whatever
            // token is stored at that moment.
            nameValuePairs.add(new BasicNameValuePair("Auth_Token", AppPrefs
                    .getAccessToken(service.context)));

            // Built only when service.debug is set, mirroring the sent fields in a single string.
            if (service.debug) {
                String debugMessage =
                        "updateTagSetting(), " + "devicemac" + String.valueOf(settings.getMac()) +
                                "  " + "," + "alarm" + String.valueOf(settings.getAlarm())
                                + " " + "," + "alarmRingtone" + settings.getRingtone()
                                + " " + "," + "alarmVolume" + String.valueOf(settings.getStreamType())
                                + " " + "," + "alarmMode" + String.valueOf
                                (settings.getAlarmMode()) +
                                " " + "," + "vibration" + String.valueOf(settings
                                .getVibrate()) +
                                " " + "," + "batteryLevel" + settings.getBattery()
                                + "  " + "," + "version" + settings
                                .getFirmwareVersion()
                                + " " + "," + "action" + "N/A" +
                                "," + "Auth_Token " + AppPrefs.getAccessToken
                                (service.context);
            }

            // No charset is passed here, unlike the UTF-8 the other uploaders give, so the entity
            // uses the library's default form encoding.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            if (response != null) {

                // The body is read one char at a time until read returns -1; the reader gets no
                // charset, so the platform default decodes it.
                inputstream = response.getEntity().getContent();
                final InputStreamReader inputstreamreader =
                        new InputStreamReader(inputstream);
                strbuffer = new StringBuffer();

                final BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
                int k;
                while ((k = bufferedreader.read()) >= 0) {
                    char c = (char) k;
                    strbuffer.append(c);

                }
                // Closing the buffered reader also closes the response content stream beneath it.
                bufferedreader.close();
                if (service.debug) {
                    String debugMessage =
                            "updateTagSetting got the Return : " + strbuffer.toString();
                }
            }

            // Only a 200 status leads to the broadcast and reply handling; any other status ends
            // run without action.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                // Announce the changed settings
                Intent bcIntent = new Intent();
                // The settings-changed broadcast goes out before the body is parsed, so listeners
                // receive it even when the reply is not valid JSON.
                bcIntent
                        .setAction(CoreService.changedSettingAction);
                bcIntent.putExtra("mac_address", settings.getMac());
                service.context.sendBroadcast(bcIntent);

                // Parse the server's reply
                String jsonString = strbuffer.toString();
                // A body that is not a JSON object makes this throw, and the catch then ends run
                // before the token and status steps.
                JSONObject jobj = new JSONObject(jsonString);
                LinquetApiClient.saveTokenIfValid(service, service.context, jobj);

                // Unlike the name and attribute uploaders, a rejected reply sends no tag broadcast
                // here; only an accepted one sends 3.
                if (service.isSuccessStatus(jobj))
                    service.sendTagBroadcast(settings.getMac(), 3);

            } else {
                response.getStatusLine().getStatusCode();
            }
        } catch (Exception ignored) {
        }
    }
}
