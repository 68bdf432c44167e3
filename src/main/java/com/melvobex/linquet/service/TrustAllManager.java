/*
 * Implements X509TrustManager with two check methods whose bodies are empty, so both return
 * normally for every chain and auth type, and getAcceptedIssuers returns null. It keeps a
 * reference to the TrustAllSocketFactory it was built with.
 */
package com.melvobex.linquet.service;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	/**
	 * @param socketFactory the socket factory using this trust manager
	 */
	TrustAllManager(TrustAllSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	/**
	 * socket factory using this trust manager
	 */
	final TrustAllSocketFactory socketFactory;
	

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] chain,
			String authType) {
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] chain,
			String authType) {
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Returns null rather than an empty array, so callers get no issuer list at all.
		return null;
	}
}
