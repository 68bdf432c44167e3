/*
 * Checks the login form before starting LoginTask: both fields must be non-empty and the username
 * must pass LoginActivity.isValidEmail. Every failing path builds one alert dialog and picks its
 * message from the check that failed. All of them fall through to the shared icon and show calls
 * at the end.
 */
package com.melvobex.linquet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

final class LoginClickListener
  implements View.OnClickListener
{
  final LoginActivity activity;
  private final Context context;
  
  LoginClickListener(LoginActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  public final void onClick(View view)
  {
    AlertDialog alertDialog;
    if ((this.activity.usernameField.getText().toString() != null) && (this.activity.usernameField.getText().toString() != "") && (this.activity.usernameField.getText().toString().length() > 0) && (this.activity.passwordField.getText().toString().length() > 0))
    {
      if (LoginActivity.isValidEmail(this.activity.usernameField.getText().toString()))
      {
        // On success the method returns before the shared dialog code, so no alert appears while
        // the task runs.
        new LoginTask(this.activity, this.activity).execute(new String[0]);
        return;
      }
      alertDialog = new AlertDialog.Builder(this.context).create();
      alertDialog.setTitle("Oops!");
      alertDialog.setMessage(this.activity.getString(R.string.message_1009));
    }
    else
    {
      alertDialog = new AlertDialog.Builder(this.context).create();
      alertDialog.setTitle("Oops!");
      // The username is checked before the password, so with both fields empty only message_1010
      // is shown.
      if (this.activity.usernameField.getText().length() == 0)
      {
        alertDialog.setMessage(this.activity.getString(R.string.message_1010));
      }
      else if (this.activity.passwordField.getText().length() == 0)
      {
        alertDialog.setMessage(this.activity.getString(R.string.message_1011));
      }
    }
    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    alertDialog.show();
  }
}
