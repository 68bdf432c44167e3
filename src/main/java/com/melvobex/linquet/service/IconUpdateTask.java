/*
 * Posts a tag's new icon to the server on its own thread and reports the result by broadcast. run
 * sends a form-encoded POST with the account email, device MAC, icon, phone MAC and access token,
 * reads the whole reply into a string and, on HTTP 200, parses it as JSON. That JSON goes to
 * LinquetApiClient.saveTokenIfValid, and then manager.isSuccessStatus chooses between
 * sendTagBroadcast codes 4 and 3 for the MAC. Any exception is swallowed, so a failed request or
 * an unparsable reply sends no broadcast.
 */
package com.melvobex.linquet.service;

import com.melvobex.linquet.util.LinquetApplication;
import com.melvobex.linquet.util.AppPrefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each instance carries one MAC and icon fixed at construction, so one run sends one update;
 * manager supplies the context, the debug flag and the broadcast helpers.
 */
final class IconUpdateTask extends Thread {
	final LinquetApiClient manager;
	private final String mac;
	private final String icon;

	IconUpdateTask(LinquetApiClient manager, String mac, String icon) {
		this.manager = manager;
		this.mac = mac;
		this.icon = icon;
	}

	@Override
	public final void run() {
		// Thread.run only calls a Runnable target, and none is given here, so this call does
		// nothing.
		super.run();
		try {

			// Sending New Icon to Server
			HttpClient httpclient = LinquetApiClient.getHttpClient();
			HttpPost httppost = new HttpPost(AppPrefs.getServerUrl(manager.context,
					"https://service.example/API/AttributeChanged"));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", AppPrefs
					.getUsername(manager.context)));
			nameValuePairs.add(new BasicNameValuePair("devicemac", mac));
			nameValuePairs.add(new BasicNameValuePair("newicon", icon));
			nameValuePairs.add(new BasicNameValuePair("phonemac",
					LinquetApplication.getPhoneMac()));
			nameValuePairs.add(new BasicNameValuePair("Auth_Token", AppPrefs
					.getAccessToken(manager.context)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			StringBuffer result = null;
			if (response != null) {
				InputStream in = response.getEntity().getContent();

				InputStreamReader inputStreamReader = new InputStreamReader(in);
				result = new StringBuffer();
				Reader reader = new BufferedReader(inputStreamReader);
				// Reads one char at a time until read returns -1 at end of stream, so result holds
				// the whole body; the BufferedReader keeps these single reads cheap.
				while (true) {
					int ch = reader.read();
					if (ch < 0)
						break;
					result.append((char) ch);
				}
				reader.close();

				if (manager.debug) {
					String message = "sendNewIconToServer got the Return : "
							+ result.toString();
				}
			}

			// Only an HTTP 200 changes the tag status. saveTokenIfValid sees the JSON before the
			// success check, and any other status code leaves the tag as it was.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(result.toString());
				LinquetApiClient.saveTokenIfValid(manager,manager.context, json);
				if (!manager.isSuccessStatus(json)) {
					// Icon Updated Failed
					manager.sendTagBroadcast(mac, 4);
				} else {
					// Icon Updated Successful
					manager.sendTagBroadcast(mac, 3);
				}
			}

		} catch (Exception e) {
		}

	}



}
