/*
 * Registers one tag with the server by posting its MAC, name and icon to the Provision endpoint.
 * run() checks the tag's required fields, builds a UTF-8 form, posts it and buffers the reply. On
 * HTTP 200 it hands the parsed JSON to saveTokenIfValid before it tests for success. Any exception
 * ends in the catch, which only builds a debug message, so no broadcast is sent.
 */
package com.melvobex.linquet.service;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.melvobex.linquet.model.Tag;

/**
 * Provisions one tag on the server. On success, sets that tag's status to 1 through
 * service.sendTagBroadcast.
 */
final class TagAddThread extends Thread
{
	final LinquetApiClient service;
	private final Tag tag;
	
	TagAddThread( final LinquetApiClient service, final Tag tag )
	{
		super();
		this.service = service;
		this.tag = tag;
	}
	
	@Override
	public final void run()
	{
		super.run();
		try
		{
			StringBuffer sb = null;
			// A null tag, MAC or name skips the request without any message; the icon name is not
			// checked. Every statement that can throw sits inside this block, so the catch below
			// runs only with a non-null tag.
			if( tag != null && tag.getMac() != null && tag.getName() != null )
			{
				final HttpClient httpclient = com.melvobex.linquet.service.LinquetApiClient.getHttpClient();
				final HttpPost httppost = new HttpPost( com.melvobex.linquet.util.AppPrefs.getServerUrl( service.context,
						"https://api.service.example/API/Provision" ) );
						
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "email", com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) ) );
				// phonemac here is the stored AppPrefs value, not the result of
				// service.refreshPhoneMac() used by the location and settings forms.
				nameValuePairs.add( new BasicNameValuePair( "phonemac", com.melvobex.linquet.util.AppPrefs.getPhoneMac( service.context ) ) );
				nameValuePairs.add( new BasicNameValuePair( "devicemac", tag.getMac() ) );
				nameValuePairs
				.add( new BasicNameValuePair( "devicename",
						tag.getName() ) );
				nameValuePairs.add( new BasicNameValuePair( "deviceicon",
						tag.getIconName() ) );
				// Every tag added through this thread is sent with devicetype 1.
				nameValuePairs.add( new BasicNameValuePair( "devicetype", "1" ) );
				nameValuePairs.add( new BasicNameValuePair( "Auth_Token",
						com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context ) ) );
						
				// This is the only form in these threads encoded explicitly as UTF-8, so non-ASCII
				// tag names go out in that charset.
				httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
				
				// This string only feeds the debug message below; what is sent is the form entity,
				// posted to the URL held by httppost.
				final String url = "https://api.service.example/API/AddTag?email="
						+ com.melvobex.linquet.util.AppPrefs.getUsername( service.context )
						+ "&phonemac=" + com.melvobex.linquet.util.AppPrefs.getPhoneMac( service.context ) + "&devicemac="
						+ tag.getMac() + "&devicename=" + tag.getName()
						+ "&deviceicon=" + tag.getIconName() + "&devicetype=1"
						+ "&Auth_Token="
						+ com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context );
				if( service.debug )
				{
					final String message = ">>Adding new TAG (" + tag.getMac()
							+ " ) to server, sending the request: " + url;
				}
				// Execute HTTP Post Request
				final HttpResponse response = httpclient.execute( httppost );

				if( response != null )
				{
					if( service.debug )
					{
						final String message = ">>Returned adding new TAG (" + tag.getMac()
								+ " ) to server ";
					}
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
						final String message = ">>Returned adding new TAG (" + tag.getMac()
								+ " ) to server, status is " + sb.toString();
					}
				}
				else
				{
					if( service.debug )
					{
						final String message = ">>Returned adding new TAG (" + tag.getMac()
								+ " ) to server, status is NULL";
					}
				}
				// A non-200 reply or a failing Status leaves no broadcast, so only a confirmed
				// success reaches sendTagBroadcast.
				if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
				{
					final JSONObject object = new JSONObject( sb.toString() );

					LinquetApiClient.saveTokenIfValid( service, service.context, object );
					
					if( service.isSuccessStatus( object ) )
					{
						service.sendTagBroadcast( tag.getMac(), 1 );
					}
				}
			}
		}
		catch( final Exception e )
		{
			if( service.debug )
			{
				final String message = "fail to add TAG (" + tag.getMac() + " )as http client exception!";
			}
		}
	}
}
