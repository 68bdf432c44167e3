/*
 * Routes every link the map WebView would follow through the activity's loadPage; returning true
 * stops the WebView from loading the URL on its own.
 */
package com.melvobex.linquet.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinquetsMapWebViewClient extends WebViewClient {
	final LinquetsMapActivity activity;

	LinquetsMapWebViewClient(LinquetsMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		activity.loadPage(webview, url );
		return true;
	}

}
