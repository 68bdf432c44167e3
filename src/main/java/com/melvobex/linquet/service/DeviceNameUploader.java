/*
 * On its own thread, posts a tag's new name, keyed by MAC address, as a UTF-8 form. It uses the
 * client from LinquetApiClient.getHttpClient, fitted with a DeviceNameRetryHandler. On a 200 reply
 * the JSON body goes to saveTokenIfValid, and then isSuccessStatus selects which value
 * sendTagBroadcast gets. The owning LinquetApiClient provides the context, the debug flag and
 * these helpers. A non-200 status or any exception ends the thread without a broadcast.
 */
package com.melvobex.linquet.service;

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
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a Tag's new name to the server.
 */
final class DeviceNameUploader extends Thread {
    private final String macAddress;
    private final String deviceName;
    /**
     * Owner giving access to the context, the debug flag and the reply helpers.
     */
    final LinquetApiClient service;

    DeviceNameUploader(LinquetApiClient service, String macAddress, String
            deviceName) {
        super();
        this.service = service;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
    }

    @Override
    public final void run() {
        super.run();
        try {
            // Initialize HTTP client, with retry handler
            HttpClient httpclient = LinquetApiClient.getHttpClient();
            ((AbstractHttpClient) httpclient).setHttpRequestRetryHandler(new
                    DeviceNameRetryHandler(this));
            // The address comes from AppPrefs.getServerUrl with a fixed default, the same endpoint
            // used by the alarm and attribute senders.
            HttpPost httppost = new HttpPost(AppPrefs.getServerUrl(service.context, "https://tagservice.example/API/AttributeChanged"));
            InputStream inputstream = null;
            StringBuffer strbuffer = null;

            // Attach attributes for submitting changes to
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>
                    ();
            // Five fields are sent: email, devicemac, devicename, phonemac and Auth_Token; unlike
            // the attribute uploader there is no icon field.
            nameValuePairs.add(new BasicNameValuePair("email",
                    AppPrefs.getUsername(service.context)));
            nameValuePairs.add(new BasicNameValuePair("devicemac", macAddress));
            nameValuePairs.add(new BasicNameValuePair("devicename", deviceName));
            nameValuePairs.add(new BasicNameValuePair("phonemac", LinquetApplication.getPhoneMac()));
            nameValuePairs.add(new BasicNameValuePair("Auth_Token", AppPrefs
                    .getAccessToken(service.context)));
            // UTF-8 keeps non-ASCII device names intact in the encoded body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            if (response != null) {

                // The body is read char by char until read returns -1, and closing the reader
                // afterwards also closes this stream.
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
                bufferedreader.close();
                if (service.debug) {
                    String debugMessage =
                            "sendNewNameToServer got the Return : " + strbuffer.toString();
                }
            }

            // There is no branch for other statuses, so anything but 200 simply lets run finish.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                // Parse the server's reply
                String jsonString = strbuffer.toString();
                // A body that is not a JSON object throws here, skipping the token step and both
                // broadcasts.
                JSONObject jobj = new JSONObject(jsonString);
                // Runs before the status check, so the token step happens for accepted and
                // rejected replies alike.
                LinquetApiClient.saveTokenIfValid(service, service.context, jobj);

                // Every 200 reply sets sensitivity: 3 when isSuccessStatus accepts the reply, 4
                // otherwise. Session changes in the reply are handled before this.
                if (service.isSuccessStatus(jobj))
                    service.sendTagBroadcast(macAddress, 3);
                else
                    service.sendTagBroadcast(macAddress, 4);
            }
        } catch (Exception ignored) {
        }
    }
}
