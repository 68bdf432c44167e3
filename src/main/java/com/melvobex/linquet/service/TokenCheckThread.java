package com.melvobex.linquet.service;

import android.util.Log;

import org.json.JSONObject;

/**
 * Checks the Auth_Token in a server response. Calls sendErrorReport when the token is JSON null,
 * the text "null", empty, or shorter than 5 characters.
 */
final class TokenCheckThread extends Thread
{
	final LinquetApiClient service;
	private final JSONObject object;
	private final String user;
	
	TokenCheckThread( final LinquetApiClient service, final JSONObject object, final String user )
	{
		super();
		this.service = service;
		this.object = object;
		this.user = user;
	}
	
	@Override
	public final void run()
	{
		super.run();
		try
		{
			boolean trouble = false;
			if( object.isNull( "Auth_Token" )
					|| object.get( "Auth_Token" ) == JSONObject.NULL )
			{
				trouble = true;
			}
			else
			{
				final String auth = object.getString( "Auth_Token" );
				if( auth.length() < 5 || auth.equals( "null" )
						|| auth.equals( "" ) || auth.equals( null ) )
				{
					trouble = true;
				}
			}
			
			if( trouble )
			{
				if( service.debug )
				{
					Log.e( "HttpService", "Received Bad Token" );
				}
				service.sendErrorReport( "Received bad token for user " + user );
			}
		}
		catch( final Exception e )
		{
			// do nothing
		}
	}
}
