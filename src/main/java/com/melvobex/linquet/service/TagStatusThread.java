/*
 * Reports a tag's dir value to the StatusChanged endpoint and mirrors the result as a broadcast
 * keyed by the tag's MAC. run() builds the form from AppPrefs, the tag and dir, posts it and
 * buffers the reply. On HTTP 200 it passes the parsed JSON to saveTokenIfValid and then to
 * isSuccessStatus. tag must be non-null, because run() dereferences it both in the form and in the
 * catch.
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
 * Sends a tag's dir value to StatusChanged and records the outcome through sendTagBroadcast. Code 13
 * means a success status; 14 means a failure status or an exception.
 */
final class TagStatusThread extends Thread
{
	final LinquetApiClient service;
	private final Tag tag;
	/**
	 * Passed to the server unchanged as the dir field; this class gives it no meaning.
	 */
	private final String dir;
	
	TagStatusThread( final LinquetApiClient service, final Tag tag, final String dir )
	{
		super();
		this.service = service;
		this.tag = tag;
		this.dir = dir;
	}

	@Override
	public final void run()
	{
		super.run();
		try
		{
			StringBuffer sb = null;

			final HttpClient httpclient = com.melvobex.linquet.service.LinquetApiClient.getHttpClient();
			final HttpPost httppost = new HttpPost( com.melvobex.linquet.util.AppPrefs.getServerUrl( service.context, "https://api.service.example/API/StatusChanged" ) );

			final List<NameValuePair>  nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "email", com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) ) );
			nameValuePairs.add( new BasicNameValuePair( "phonemac", com.melvobex.linquet.util.AppPrefs.getPhoneMac( service.context ) ) );
			// String.valueOf turns a null MAC into the text null instead of dropping the field.
			nameValuePairs.add( new BasicNameValuePair( "mac", String.valueOf(tag.getMac() ) ) );
			nameValuePairs.add( new BasicNameValuePair( "dir", dir ) );
			nameValuePairs.add( new BasicNameValuePair( "Auth_Token", com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context ) ) );

			if(service.debug)
			{
				final String message = "update tag status ( " + tag.getMac() + " ): email="
						+ com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) + ",mac=" + tag.getMac()
						+ ",dir=" + dir + " ,Auth_Token="
						+ com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context );
			}

			httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			// Execute HTTP Post Request
			final HttpResponse response = httpclient.execute( httppost );


			if( response != null )
			{
				final InputStream is = response.getEntity().getContent();
				final InputStreamReader isr = new InputStreamReader( is );
				int ch;
				sb = new StringBuffer();
				final BufferedReader br = new BufferedReader(
						isr );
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
				if(service.debug)
				{
					final String message = "updating tag" 
							+ tag.getMac() + " dir status returned  : " + sb.toString();
				}
			}

			// Only a 200 reply or an exception leads to a broadcast; a 408 or any other code only
			// builds a debug message and sends neither 13 nor 14.
			if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				final JSONObject object = new JSONObject( sb.toString() );

				// saveTokenIfValid runs before the status check, for passing and failing replies
				// alike.
				LinquetApiClient.saveTokenIfValid( service, service.context, object );

				if(!service.isSuccessStatus( object ) )
				{
					service.sendTagBroadcast( tag.getMac(), 14 ); 
				}
				else
				{
					service.sendTagBroadcast( tag.getMac(), 13 ); 
				}
				if(service.debug)
				{
					final String message = "Update tag air status Return : "
							+ object.getString( service.statusKey );
				}
			}
			else if( response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT )
			{
				if(service.debug)
				{
					final String message = "update tag dir status for( "
							+ tag.getMac() + " )is timeout !";
				}
			}
			else
			{
				if(service.debug)
				{
					final String message = "update tag dir status  ( "
							+ tag.getMac() + " )is fail!, return code:" + response.getStatusLine().getStatusCode();
				}
			}
		}
		catch( final Exception e )
		{
			if(service.debug)
			{
				final String message = "update tag dir status  ( "
						+ tag.getMac() + " )is fail! as exception";
			}
			// Any exception, such as a failed read or a body that is not valid JSON, also sends
			// 14, the same code a failing server Status gets.
			service.sendTagBroadcast( tag.getMac(), 14 );
		}
	}
}
