/*
 * Pushes the phone's alarm and vibration settings, the app version and the Android release to the
 * UpdatePhoneSettings endpoint, then reports a good outcome by broadcasting code 7 keyed by the
 * stored phone MAC. run() builds the form from AppPrefs and the two context references, posts it
 * with its own DefaultHttpClient, buffers the reply and branches on the status code. Exceptions
 * are absorbed, so a failed update produces no broadcast.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Build;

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

final class PhoneSettingsThread extends Thread
{
	final LinquetApiClient service;
	/**
	 * Used only for NetworkUtils.getVersionName; the AppPrefs reads all go through
	 * service.context.
	 */
	private final Context context;
	
	PhoneSettingsThread( final LinquetApiClient service, final Context context )
	{
		super();
		this.service = service;
		this.context = context;
	}
	
	@Override
	public final void run()
	{
		super.run();
		try
		{
			StringBuffer sb = null;
			// A new DefaultHttpClient rather than the client from LinquetApiClient.getHttpClient()
			// that the other threads use, so this request does not go through that client.
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost( com.melvobex.linquet.util.AppPrefs.getServerUrl( service.context,
					"https://api.service.example/API/UpdatePhoneSettings" ) );
					
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "email", com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) ) );
			// The form's phonemac comes from service.refreshPhoneMac(). The status updates below are
			// keyed by AppPrefs.getPhoneMac instead.
			nameValuePairs.add( new BasicNameValuePair( "phonemac", service.refreshPhoneMac() ) );
			// The boolean settings are sent as the text true or false through String.valueOf.
			nameValuePairs
			.add( new BasicNameValuePair( "phoneAlarm", String
					.valueOf( com.melvobex.linquet.util.AppPrefs.isAlarmAll( service.context ) ) ) );
			nameValuePairs
			.add( new BasicNameValuePair( "phoneVibration", String
					.valueOf( com.melvobex.linquet.util.AppPrefs.isVibrateAll( service.context ) ) ) );
			nameValuePairs.add( new BasicNameValuePair( "appversion",
					com.melvobex.linquet.util.NetworkUtils.getVersionName( context ) ) );
			nameValuePairs.add( new BasicNameValuePair( "andriodversion",
					Build.VERSION.RELEASE ) );
			nameValuePairs
			.add( new BasicNameValuePair( "Auth_Token",
					com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context ) ) );
					
			httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			
			if( service.debug )
			{
				final String message = "updatePhoneSetting : email" + com.melvobex.linquet.util.AppPrefs.getUsername( service.context )
						+ ",mac" + com.melvobex.linquet.util.AppPrefs.getPhoneMac( service.context ) + ",phoneAlarm"
						+ com.melvobex.linquet.util.AppPrefs.isAlarmAll( service.context ) + ",phoneVibration"
						+ com.melvobex.linquet.util.AppPrefs.isAlarmAll( service.context ) + ",appversion"
						+ com.melvobex.linquet.util.NetworkUtils.getVersionName( context ) + ",andriodversion"
						+ Build.VERSION.RELEASE + ",AuthToken"
						+ com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context );
			}
			
			// Execute HTTP Post Request
			final HttpResponse response = httpclient.execute( httppost );
			if( response != null )
			{
				final InputStream is = response.getEntity().getContent();
				final InputStreamReader isr = new InputStreamReader( is );
				int ch;
				sb = new StringBuffer();
				final BufferedReader br = new BufferedReader( isr );
				for( ;; )
				{
					ch = br.read();
					if( ch < 0 )
					{
						break;
					}
					sb.append( (char)ch );
				}
				br.close();
				if( service.debug )
				{
					final String message = "updatePhoneSetting got the Return : "
							+ sb.toString();
				}
			}
			// Outcomes by status code: 200 with a passing Status broadcasts 7, and 200 with a
			// failing Status only reaches saveTokenIfValid. 408 only builds a debug message, 530
			// also broadcasts 7, and any other code does nothing.
			if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				final JSONObject object = new JSONObject( sb.toString() );
				
				// saveTokenIfValid gets the object before the status check, so it runs for passing
				// and failing replies alike.
				LinquetApiClient.saveTokenIfValid( service, service.context, object );
				
				if( service.isSuccessStatus( object ) )
				{
					service.sendTagBroadcast( com.melvobex.linquet.util.AppPrefs.getPhoneMac( service.context ), 7 );
				}
			}
			else if( response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT )
			{
				if( service.debug )
				{
					final String message = "sending new setting for phone  ( "
							+ com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) + " )is timeout !";
				}
			}
			else if( response.getStatusLine().getStatusCode() == 530 )
			{
				// This sends the same code 7 as a 200 success, so the broadcast alone does not
				// tell the two outcomes apart.
				service.sendTagBroadcast( com.melvobex.linquet.util.AppPrefs.getPhoneMac( service.context ), 7 );
				if( service.debug )
				{
					final String message = "sending new setting for phone  ( "
							+ com.melvobex.linquet.util.AppPrefs.getUsername( service.context )
							+ " )is fail! return code:"
							+ response.getStatusLine().getStatusCode();
				}
			}
		}
		catch( final Exception e )
		{
		}
	}
}
