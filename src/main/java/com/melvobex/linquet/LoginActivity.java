/*
 * Login screen: keeps the two text fields and a message handler that the login and reset listeners
 * and LoginTask use, plus an editor for the app's private preferences file.
 */
package com.melvobex.linquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

public class LoginActivity extends Activity {
	EditText usernameField;
	EditText passwordField;
	SharedPreferences.Editor editor;
	Context context;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		// Only an editor is kept; values written through it are stored once it is applied or
		// committed.
		editor = getSharedPreferences(getString(R.string.parmeter_LinquetPreferences), Context.MODE_PRIVATE).edit();
		handler = new LoginMessageHandler(this);
		usernameField = (EditText) findViewById(R.id.login_email);
		passwordField = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this, this));
		findViewById(R.id.register_button).setOnClickListener(new RegisterClickListener(this));
		findViewById(R.id.forgot_button).setOnClickListener(new AuthCheckClickListener(this, this));
	}

	// A new password can be asked for once a valid e-mail is typed.
	boolean canResetPassword() {
		return isValidEmail(usernameField.getText().toString().trim());
	}

	static boolean isValidEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static AlertDialog buildErrorDialog(LoginActivity activity, String message) {
		// The dialog is only built, so the caller must show it; OK has no listener and just closes
		// it.
		return new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Oops!")
				.setMessage(message)
				.setPositiveButton("OK", null).create();
	}
}
