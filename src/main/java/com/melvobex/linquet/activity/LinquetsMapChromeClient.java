/*
 * Reports when the map page finishes loading: at 100 percent it sends message 1, which
 * LinquetsMapProgressHandler treats as hiding the progress dialog.
 */
package com.melvobex.linquet.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LinquetsMapChromeClient extends WebChromeClient {
	final LinquetsMapActivity activity;

	LinquetsMapChromeClient(LinquetsMapActivity activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			activity.handler.sendEmptyMessage(1);
		}
		super.onProgressChanged(view, newProgress);
	}

}
