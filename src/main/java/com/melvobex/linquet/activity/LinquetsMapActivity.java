/*
 * Sets up a WebView with its own page and chrome clients, each given the activity; the handler and
 * progress dialog are kept in fields for them, and loadPage just passes a URL to the WebView.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.melvobex.linquet.R;

/**
 * A web map screen. Nothing starts it and no page is named for it.
 */
public class LinquetsMapActivity extends Activity {
	ProgressDialog progressDialog;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmap);
		handler = new LinquetsMapProgressHandler(this);
		progressDialog = new ProgressDialog(this);
		WebView webView = (WebView) findViewById(R.id.webmap_web);
		webView.setWebViewClient(new LinquetsMapWebViewClient(this));
		webView.setWebChromeClient(new LinquetsMapChromeClient(this));
	}

	void loadPage(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
