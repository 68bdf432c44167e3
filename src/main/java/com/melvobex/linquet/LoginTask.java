/*
 * Runs the login request on AsyncTask's worker thread, with a progress dialog from onPreExecute to
 * onPostExecute, and turns the returned status into a handler message on the UI thread.
 */
package com.melvobex.linquet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melvobex.linquet.service.LinquetApiClient;

/**
 * Logs in with the typed e-mail and password. Status "0" sends message 3 to the login handler;
 * "1" (unknown user) 4, "3" (wrong password) 5, "9" (server not reached) 6 and anything else 7.
 */
final class LoginTask extends AsyncTask {
	final LoginActivity activity;
	ProgressDialog progressDialog = null;
	Context context;

	LoginTask(LoginActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, "", "Loading...", true);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The e-mail is trimmed but the password is sent as typed, so spaces in it count.
		return new LinquetApiClient(activity).login(activity.usernameField.getText().toString().trim(),
				activity.passwordField.getText().toString());
	}

	@Override
	protected final void onPostExecute(Object result) {
		progressDialog.dismiss();
		String status = (String) result;
		// Any other status, null included, keeps 7.
		int what = 7;
		if ("0".equals(status))
			what = 3;
		else if ("1".equals(status))
			what = 4;
		else if ("3".equals(status))
			what = 5;
		else if ("9".equals(status))
			what = 6;
		activity.handler.sendEmptyMessage(what);
	}
}
