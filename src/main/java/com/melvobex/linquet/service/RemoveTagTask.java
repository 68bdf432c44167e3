/*
 * Asks the server to remove a tag on its own thread and announces the removal by broadcast. run
 * installs a RemoveTagRetryHandler on the HTTP client, posts the account email, device MAC,
 * action=remove, phone MAC and access token as a form, and reads the reply into a string. On HTTP
 * 200 it broadcasts CoreService.removeTagAction with the MAC before looking at the body, then
 * passes the parsed JSON to saveTokenIfValid and sends tag status 5 only when isSuccessStatus
 * holds. Other status codes and any exception end the run with no further broadcast.
 */
package com.melvobex.linquet.service;

import android.content.Intent;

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
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each instance removes the one MAC given at construction, and the same instance is handed to its
 * retry handler.
 */
final class RemoveTagTask extends Thread{
	final LinquetApiClient manager;
	private final String mac;

	RemoveTagTask(LinquetApiClient manager, String macaddress) {
		this.manager = manager;
		mac = macaddress;
	}

	@Override
	public final void run() {
		// Thread.run only calls a Runnable target, and none is given here, so this call does
		// nothing.
		super.run();
		try {

			// Sending Remove Command to Server
			HttpClient httpclient = LinquetApiClient.getHttpClient();
			((AbstractHttpClient) httpclient)
					.setHttpRequestRetryHandler(new RemoveTagRetryHandler(this));
			HttpPost httppost = new HttpPost(AppPrefs.getServerUrl(manager.context,
					"https://service.example/API/AttributeChanged"));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", AppPrefs
					.getUsername(manager.context)));
			nameValuePairs.add(new BasicNameValuePair("devicemac", mac));
			// Uses the same endpoint as the icon update, with an action pair in place of newicon.
			nameValuePairs.add(new BasicNameValuePair("action", "remove"));
			nameValuePairs.add(new BasicNameValuePair("phonemac",
					LinquetApplication.getPhoneMac()));
			nameValuePairs.add(new BasicNameValuePair("Auth_Token", AppPrefs
					.getAccessToken(manager.context)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The request carries a form entity, so RemoveTagRetryHandler retries it only after a
			// NoHttpResponseException and gives up once the execution count reaches 5.
			HttpResponse response = httpclient.execute(httppost);
			if (manager.debug) {
				String message = "removeTagOnServer : " + "email"
						+ AppPrefs.getUsername(manager.context) + ","
						+ "devicemac" + mac + "," + "action remove" + ","
						+ "AuthToken" + AppPrefs.getAccessToken(manager.context);

			}
			// result stays null unless a response arrived; the loop below then fills it with the
			// full body up to end of stream.
			StringBuffer result = null;
			if (response != null) {
				InputStream in = response.getEntity().getContent();

				InputStreamReader inputStreamReader = new InputStreamReader(in);
				result = new StringBuffer();
				Reader reader = new BufferedReader(inputStreamReader);
				while (true) {
					int ch = reader.read();
					if (ch < 0)
						break;
					result.append((char) ch);
				}
				reader.close();

			}
			if (manager.debug) {
				String message = "remove the tag, returned: "
						+ result.toString();
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Success
				Intent removeIntent = new Intent();
				// Sent before the body is parsed, so listeners see the removal even when the reply
				// is not JSON or reports failure.
				removeIntent.setAction(CoreService.removeTagAction);
				removeIntent.putExtra("mac_address", mac);
				manager.context.sendBroadcast(removeIntent);

				JSONObject json = new JSONObject(result
						.toString());
				LinquetApiClient.saveTokenIfValid(manager,manager.context, json);
				// Unlike the icon update, a failed status sends no tag broadcast here.
				if (manager.isSuccessStatus(json)) {
					// Remove Tag Success
					manager.sendTagBroadcast(mac, 5);
				};
			} else {
				int statusCode = response.getStatusLine().getStatusCode();
			}

		} catch (Exception e) {
		}
	}
}
