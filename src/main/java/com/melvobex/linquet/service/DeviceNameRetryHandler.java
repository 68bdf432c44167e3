/*
 * Decides whether the HTTP client repeats a failed DeviceNameUploader request. No retry happens
 * once the execution count reaches five. Below that, a missing response is retried and an SSL
 * handshake failure is not. Any other error is retried only for a request that has no body.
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
 * HTTP Retry handler.
 */
final class DeviceNameRetryHandler implements HttpRequestRetryHandler {
    /**
     * Uploader whose client installs this handler.
     */
    final DeviceNameUploader uploader;

    DeviceNameRetryHandler(DeviceNameUploader uploader) {
        this.uploader = uploader;
    }

    /**
     * For example, i = 3 with NoHttpResponseException returns true, and i = 5 returns false for
     * any error. For other errors the context's request is checked, and the uploader's form POST
     * holds an entity, so it is not retried.
     */
    public final boolean retryRequest(IOException e, int i, HttpContext ctx) {
        if (i >= 5) {
            return false;
        } else if (e instanceof NoHttpResponseException) {
            return true;
        } else if (e instanceof SSLHandshakeException) {
            return false;
        }
        HttpRequest req = (HttpRequest) ctx.getAttribute(ExecutionContext
                .HTTP_REQUEST);
        //non entity request are safe for idempotent (GET)
        boolean idempotent = !(req instanceof HttpEntityEnclosingRequest);
        // Retry if request is idempotent
        return idempotent;
    }
}
