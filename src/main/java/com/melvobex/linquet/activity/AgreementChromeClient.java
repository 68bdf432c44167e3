/*
 * Watches page load progress in the agreement WebView and signals the activity's handler once
 * loading completes.
 */
package com.melvobex.linquet.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AgreementChromeClient extends WebChromeClient {
	final ShowAgreenmentActivity activity;

	AgreementChromeClient(ShowAgreenmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView webView, int progress) {
		// At 100 percent it sends message 1, which AgreementProgressHandler treats as the hide
		// code.
		if (progress == 100) {
			activity.handler.sendEmptyMessage(1);
		}
		super.onProgressChanged(webView, progress);
	}

}
