/*
 * Extends the Apache HttpClient SSLSocketFactory but builds every socket from its own TLS
 * SSLContext set up with the platform's default managers. The layered createSocket runs the
 * parent's hostname verifier on the new socket before handing it back.
 */
package com.melvobex.linquet.service;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL Socket Factory which validates certificates with the platform's default trust managers.
 */
public final class TrustAllSocketFactory extends SSLSocketFactory {
	/**
	 * getInstance can throw the checked NoSuchAlgorithmException, which the constructor must
	 * declare because field initializers run as part of it.
	 */
	SSLContext sslContext = SSLContext
			.getInstance("TLS");
	
	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The overrides below build sockets from sslContext, not from the store passed to the
		// parent here.
		super(truststore);
		// Passing null for key managers, trust managers and random source makes the context use
		// the installed defaults.
		sslContext.init(null, null, null);
	}

	/* (non-Javadoc)
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket()
	 */
	@Override
	public final Socket createSocket()
			throws IOException {
		// Returns an unconnected socket from the same context.
		return sslContext.getSocketFactory().createSocket();
	}

	/* (non-Javadoc)
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 */
	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// verify throws an IOException when the host does not match the peer certificate, so a
		// mismatched socket is never returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
