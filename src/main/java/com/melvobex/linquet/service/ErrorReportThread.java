/*
 * Sends a text report to the server's ClientData endpoint on a background thread and reads back
 * the reply. The constructor stores the owning LinquetApiClient and the report text; the client's
 * context picks the server URL and its debug flag gates the messages. run() posts a two-field
 * form, buffers the body and, on HTTP 200, parses it as JSON. Every exception is absorbed inside
 * run(), so the caller gets no result or error back.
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

final class ErrorReportThread extends Thread
{
	final LinquetApiClient service;
	private final String report;
	
	ErrorReportThread( final LinquetApiClient service, final String report )
	{
		super();
		this.service = service;
		this.report = report;
	}
	
	@Override
	public final void run()
	{
		super.run();

		try
		{
			StringBuffer sb = null;
			final HttpClient httpclient = com.melvobex.linquet.service.LinquetApiClient.getHttpClient();
			final HttpPost httppost = new HttpPost( com.melvobex.linquet.util.AppPrefs.getServerUrl( service.context, "https://api.service.example/API/ClientData" ) );

			final List<NameValuePair>  nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "type", "report" ) );
			nameValuePairs.add( new BasicNameValuePair( "data", report) );
			// No charset is passed here, unlike the UTF-8 form in TagAddThread, so the form takes
			// the library's default encoding.
			httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

			// Execute HTTP Post Request
			final HttpResponse response = httpclient.execute( httppost );

			if( response!=null )
			{
				// The body is read one char at a time until read() returns -1, decoded with the
				// platform default charset; closing br also closes the entity stream.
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
			}
			if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				final JSONObject object = new JSONObject( sb.toString() );
				// getString throws JSONException when the reply has no Status key, and the outer
				// catch absorbs it.
				final String status = object.getString( "Status" );	

				if(service.debug)
				{
					final String message = ">>> returned errors report status: " +status;
				}

			}
		}
		catch( final Exception e )
		{
		}
	}
}
