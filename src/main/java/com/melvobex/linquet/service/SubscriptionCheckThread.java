/*
 * Queries GetActiveSubscriptions with a GET and, when the reply reports status 0, passes the
 * returned Linquet count to CoreService.updateTagVisibility. run() builds the query string from
 * AppPrefs and service.phoneMac, buffers the body and parses it only on HTTP 200. The catches
 * cover ClientProtocolException and IOException around the whole request and JSONException around
 * the parsing.
 */
package com.melvobex.linquet.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.json.JSONException;
import org.json.JSONObject;

final class SubscriptionCheckThread extends Thread
{
	final LinquetApiClient service;
	
	SubscriptionCheckThread( final LinquetApiClient service )
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void run()
	{
		super.run();
		try
		{
			final HttpClient httpclient = com.melvobex.linquet.service.LinquetApiClient.getHttpClient();
			
			// The cookie policy is set on the client object's params, so it stays in effect for
			// later requests made with that same object.
			httpclient
			.getParams()
			.setParameter( "http.protocol.cookie-policy",
					CookiePolicy.BROWSER_COMPATIBILITY );
			// The email and token are URL-encoded as UTF-8, while phoneMac is inserted as it is.
			// String.valueOf turns a null username into the text null before encoding, and the
			// whole URL, query included, goes through getServerUrl.
			final HttpGet request = new HttpGet( com.melvobex.linquet.util.AppPrefs.getServerUrl( service.context,
					"https://api.service.example/API/GetActiveSubscriptions?email="
					+ URLEncoder.encode( String.valueOf( com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) ),
							"UTF-8" ) + "&phonemac="
					+ service.phoneMac + "&Auth_Token="
					+ URLEncoder.encode( com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context ),
							"UTF-8" ) ) );
							
			if( service.debug )
			{
				final String message = "URL for getting :"
						+ "https://api.service.example/API/GetActiveSubscriptions?email="
						+ com.melvobex.linquet.util.AppPrefs.getUsername( service.context ) + "&phonemac="
						+ service.phoneMac + "&Auth_Token="
						+ com.melvobex.linquet.util.AppPrefs.getAccessToken( service.context );
			}
			
			final HttpResponse response = httpclient.execute( request );
			int ch;
			StringBuffer sb = null;
			if( response != null )
			{
				final InputStream is = response.getEntity().getContent();
				final InputStreamReader isr = new InputStreamReader( is );
				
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
				
			}
			if( service.debug )
			{
				final String message = "Check user account , returned result is "
						+ sb.toString();
			}
			
			if( response.getStatusLine().getStatusCode() == 200 )
			{
				try
				{
					final JSONObject json_return = new JSONObject( sb.toString() );
					final String status = json_return.getString( "Status" );
					if( service.debug )
					{
						final String message = "returned License status is : "
								+ status;
					}
					// Status must parse as an integer; "0" enters the branch, while "2", for
					// example, skips it.
					if( Integer.parseInt( status ) == 0 )
					{
						final String linquet = json_return
								.getString( "Linquet" );
								
						// Both Linquet and LinquetBuddy must be present, because getString throws
						// JSONException for either missing key and that skips the update.
						final String linquetbuddy = json_return
								.getString( "LinquetBuddy" );
								
						int numOfTags = Integer.parseInt( linquet );
						// A count of 0 or more, for example "3" giving 3, reaches
						// updateTagVisibility; a negative value such as -1 is ignored.
						if( numOfTags >= 0 )
						{
							CoreService.updateTagVisibility( numOfTags );
						}
					}
				}
				catch( final JSONException e )
				{
				}
			}
			else
			{
				response.getStatusLine().getStatusCode();
			}
		}
		catch( final ClientProtocolException e )
		{
		}
		catch( final IOException e )
		{
		}
	}
}
