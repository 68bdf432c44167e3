/*
 * Registration screen: onCreate opens the agreement screen, and the form stays only if that
 * returns RESULT_OK. Submitting reads the four fields on the UI thread, sends them from a new
 * thread and shows the reply in a dialog back on the UI thread.
 */
package com.melvobex.linquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvobex.linquet.activity.ShowAgreenmentActivity;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;

/**
 * Shows the licence agreement first; declining it goes back. The form is sent off the UI thread
 * and the outcome is shown: the temporary password, or the server's status.
 */
public class RegisterActivity extends Activity {
	EditText emailField;
	EditText nameField;
	EditText countryField;
	EditText codeField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		emailField = (EditText) findViewById(R.id.register_email);
		nameField = (EditText) findViewById(R.id.register_name);
		countryField = (EditText) findViewById(R.id.register_country);
		codeField = (EditText) findViewById(R.id.register_code);
		findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				register();
			}
		});
		startActivityForResult(new Intent(this, ShowAgreenmentActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result but RESULT_OK, including backing out of the agreement, closes this screen;
		// the request code is not checked.
		if (resultCode != Activity.RESULT_OK)
			finish();
	}

	void register() {
		// The fields are read here, on the UI thread, into final locals that the worker thread
		// captures.
		final String email = emailField.getText().toString().trim();
		final String name = nameField.getText().toString().trim();
		final String country = countryField.getText().toString().trim();
		String code = codeField.getText().toString().trim();
		// An empty code becomes null, so no invitation code is sent.
		final String inivcode = code.length() > 0 ? code : null;
		new Thread() {
			public void run() {
				final String status = new LinquetApiClient(RegisterActivity.this).register(email, name, country, inivcode);
				runOnUiThread(new Runnable() {
					public void run() {
						// Status "0" shows the temporary password held by CoreService; any other
						// status is put into the failure text.
						String message = "0".equals(status)
								? getString(R.string.register_done, CoreService.getTemporaryPassword())
								: getString(R.string.register_failed, status);
						new AlertDialog.Builder(RegisterActivity.this).setMessage(message)
								.setPositiveButton("OK", null).show();
					}
				});
			}
		}.start();
	}
}
