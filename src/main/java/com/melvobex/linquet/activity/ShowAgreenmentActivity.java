/*
 * Agreement screen: a WebView shows a bundled page, its page and chrome clients and a long-click
 * listener each get the activity, and the Accept and Decline buttons set the result.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.melvobex.linquet.R;

/**
 * Shows the licence agreement that ships in the assets. Accept returns RESULT_OK, Decline
 * RESULT_CANCELED.
 */
public class ShowAgreenmentActivity extends Activity {
	ProgressDialog progressDialog;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		handler = new AgreementProgressHandler(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		WebView webView = (WebView) findViewById(R.id.agreement_web);
		webView.setWebViewClient(new AgreementWebViewClient(this));
		webView.setWebChromeClient(new AgreementChromeClient(this));
		webView.setOnLongClickListener(new AgreementLongClickListener(this));
		findViewById(R.id.agreement_accept).setOnClickListener(new AgreementAcceptListener(this));
		findViewById(R.id.agreement_decline).setOnClickListener(new AgreementDeclineListener(this));
		// Message 0 is sent before the load is started, with the progress dialog already holding
		// its text.
		handler.sendEmptyMessage(0);
		openLink(webView, "file:///android_asset/agreement.html");
	}

	void openLink(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
