/*
 * Decides for HttpClient whether a request that failed with an IOException is sent again;
 * LocationUpdateThread fits it to the client it posts locations with. The task field is read only
 * for task.service.debug.
 */
package com.melvobex.linquet.service;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Location retry handler
 *
 */
final class LocationRetryHandler implements HttpRequestRetryHandler
{
	final LocationUpdateThread task;

	LocationRetryHandler( final LocationUpdateThread task )
	{
		super();
		this.task = task;
	}
	
	public final boolean retryRequest( final IOException exception, final int executionCount, final HttpContext context )
	{
	    // HttpClient passes 1 after the first failed execution, so this cap allows at most one
	    // retry: count 1 can return true, count 2 always returns false.
	    if( executionCount >= 2 )
	    {
	        // Do not retry if over max retry count;
	    	if( task.service.debug )
			{
				final String message = "Send request " + executionCount + "times for updating location";
			}	
	        return false;
	    }
		if( task.service.debug )
		{
			final String message = "Send request " + executionCount + "times for updating location";
		}	
	    // SSLHandshakeException is itself an IOException, so it reaches these checks; a dropped
	    // connection is retried and a handshake failure is not.
	    if( exception instanceof NoHttpResponseException ) 
	    {
	        // Retry if the server dropped connection on us
	        if( task.service.debug )
			{
				final String message = "need Retry\n";
			}	
	        return true;
	    } 
	    else if( exception instanceof SSLHandshakeException )
	    {
	        // Do not retry on SSL handshake exception
	    	if( task.service.debug )
			{
				final String message = " no-Retry\n";
			}	
	        return false;
	    }
	    // A POST carries an entity and so counts as not idempotent, which ends at false; for the
	    // location POST the only retried case is NoHttpResponseException on the first attempt.
	    final HttpRequest request = (HttpRequest)context.getAttribute( ExecutionContext.HTTP_REQUEST );
	    final boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
	    if( idempotent )
	    {
	        // Retry if the request is considered idempotent 
	        return true;
	    }
	    return false;
	}
}
