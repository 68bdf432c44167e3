/*
 * Uploads one stored location fix as a form POST and turns the server's answer into a broadcast
 * code and a posted mark in LocationDataStore. run() fits the client with a LocationRetryHandler,
 * builds the form from AppPrefs, the service and the GpsLocation, posts it and buffers the body.
 * On HTTP 200 it hands the parsed JSON to saveTokenIfValid and then to isSuccessStatus. The fields
 * are fixed at construction, and the retry handler reaches service through this object.
 */
package com.melvobex.linquet.service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

import com.melvobex.linquet.model.GpsLocation;

/**
 * Posts one stored GPS fix to the Location endpoint and reports the outcome through
 * service.sendTagBroadcast. The key is tagMacs when it is non-null, otherwise phoneMac.
 */
final class LocationUpdateThread extends Thread
{
	/**
	 * Package-visible rather than private because LocationRetryHandler reads task.service.debug.
	 */
	final LinquetApiClient service;
	private final GpsLocation location;
	private final String tagMacs;
	/**
	 * Sent unchanged in the persist field; this class gives it no meaning.
	 */
	private final String persist;
	private final String phoneMac;
	
	LocationUpdateThread( final LinquetApiClient service, final GpsLocation location, final String tagMacs, final String persist, final String phoneMac )
	{
		super();
		this.service = service;
		this.location = location;
		this.tagMacs = tagMacs;
		this.persist = persist;
		this.phoneMac = phoneMac;
	}
	
	@Override
	public final void run()
	{
		super.run();
		try
		{
			HttpClient httpclient = com.melvobex.linquet.service.LinquetApiClient.getHttpClient();
			
			// The cast that follows needs getHttpClient to return an AbstractHttpClient; any other
			// type throws ClassCastException into the catch, and then nothing is posted or
			// broadcast.
			LocationRetryHandler retryHandler = new LocationRetryHandler( this );
			((AbstractHttpClient)httpclient).setHttpRequestRetryHandler( retryHandler );
			
			HttpPost httppost = new HttpPost( com.melvobex.linquet.util.AppPrefs.getServerUrl( service.context,
					"https://api.service.example/API/Location" ) );
					
			// updateTime is the send time from the device clock, not a time carried by the fix,
			// formatted to the minute in the default time zone.
			final String updateTime = new SimpleDateFormat( "MM/dd/yyyy HH:mm" )
					.format( new Date( System.currentTimeMillis() ) );
					
			final List<NameValuePair > nameValuePairs = new ArrayList<NameValuePair >();
			
			nameValuePairs.add( new BasicNameValuePair( "email", com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) ) );
			nameValuePairs.add( new BasicNameValuePair( "updateTime", updateTime ) );
			// The form's phonemac comes from service.refreshPhoneMac(). The phoneMac field is used
			// only as the status key when tagMacs is null.
			nameValuePairs.add( new BasicNameValuePair( "phonemac", service.refreshPhoneMac() ) );
			nameValuePairs.add( new BasicNameValuePair( "latitude", location.getGpsLatitude() ) );
			nameValuePairs.add( new BasicNameValuePair( "longitude", location.getGpsLongitude() ) );
			nameValuePairs.add( new BasicNameValuePair( "updateTagMacs", tagMacs ) );
			nameValuePairs.add( new BasicNameValuePair( "persist", persist ) );
			nameValuePairs.add( new BasicNameValuePair( "timezone", location
					.getTimezone() ) );
			nameValuePairs.add( new BasicNameValuePair( "altitude", location
					.getGpsAltitude() ) );
			nameValuePairs
			.add( new BasicNameValuePair( "speed", location.getGpsSpeed() ) );
			nameValuePairs.add( new BasicNameValuePair( "bearing", location
					.getGpsBearing() ) );
			nameValuePairs.add( new BasicNameValuePair( "Auth_Token", com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context ) ) );
			
			// logger repeats every form value in one string for the debug message and calls
			// refreshPhoneMac a second time to do it.
			final String logger = "email " + com.melvobex.linquet.util.AppPrefs.getUsername( service.context )
					+ ";updateTime " + updateTime + ";phonemac "
					+ service.refreshPhoneMac() + ";latitude "
					+ location.getGpsLatitude() + ";longitude "
					+ location.getGpsLongitude() + ";updateTagMacs "
					+ tagMacs + ";persist " + persist + ";timezone "
					+ location.getTimezone() + ";altitude "
					+ location.getGpsAltitude() + ";speed "
					+ location.getGpsSpeed() + ";bearing "
					+ location.getGpsBearing() + ",Auth_Token "
					+ com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context );
					
			httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			// Execute HTTP Post Request
			final HttpResponse response = httpclient.execute( httppost );
			if( service.debug )
			{
				final String message = "sendDeviceInformation sending : " + logger;
			}
			StringBuffer sb = null;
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
					final String message = "sendDeviceInformation got the Return : "
							+ sb.toString();
				}
			}
			
			if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				final JSONObject object = new JSONObject( sb.toString() );
				
				LinquetApiClient.saveTokenIfValid( service, service.context, object );
				
				if( service.isSuccessStatus( object ) )
				{
					if( service.debug )
					{
						final String message = "sendDeviceInformation is doen ? it's true "
								+ "";
					}
					
					// markLocationPosted runs for both a passing and a failing Status in a 200
					// reply, so any fix the server answered is marked; a non-200 reply or an
					// exception leaves it unmarked.
					LocationDataStore
					.markLocationPosted( service.context, location.getId() );
					// The codes come in pairs, success first: 9 and 10 for the tagMacs key, 11 and
					// 12 for phoneMac. For example, a 200 with a failing Status and a null tagMacs
					// sends phoneMac with 12.
					if( tagMacs != null )
					{
						if( service.debug )
						{
							final String message = "sendDeviceInformation is doen ? it's true "
									+ tagMacs;
						}
						service.sendTagBroadcast( tagMacs, 9 );
					}
					else
					{
						service.sendTagBroadcast( phoneMac, 11 );
					}
				}
				else
				{
					LocationDataStore
					.markLocationPosted( service.context, location.getId() );
					if( tagMacs != null )
					{
						service.sendTagBroadcast( tagMacs, 10 );
					}
					else
					{
						service.sendTagBroadcast( phoneMac, 12 );
					}
				}
			}
			else
			{
				// A non-200 reply sends the same failure code as a failing Status but skips
				// markLocationPosted.
				if( tagMacs != null )
				{
					service.sendTagBroadcast( tagMacs, 10 );
				}
				else
				{
					service.sendTagBroadcast( phoneMac, 12 );
				}
				
			}
		}
		catch( final Exception e )
		{
		}
	}
}
