/*
 * Keeps link clicks in the agreement WebView under the activity's control by passing each URL to
 * openLink.
 */
package com.melvobex.linquet.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AgreementWebViewClient extends WebViewClient {
	final ShowAgreenmentActivity activity;

	AgreementWebViewClient(ShowAgreenmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		activity.openLink(webview, url);
		// True tells the WebView not to load the URL itself.
		return true;
	}

}
