package com.melvobex.linquet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

final class LoginClickListener
  implements View.OnClickListener
{
  final LoginActivity activity;
  private final Context context;
  
  LoginClickListener(LoginActivity paramLoginActivity, Context paramContext)
  {
    this.activity = paramLoginActivity;
    this.context = paramContext;
  }
  
  public final void onClick(View paramView)
  {
    AlertDialog localAlertDialog;
    if ((this.activity.usernameField.getText().toString() != null) && (this.activity.usernameField.getText().toString() != "") && (this.activity.usernameField.getText().toString().length() > 0) && (this.activity.passwordField.getText().toString().length() > 0))
    {
      if (LoginActivity.isValidEmail(this.activity.usernameField.getText().toString()))
      {
        LoginTask localLoginTask = new LoginTask(this.activity, this.activity);
        String[] arrayOfString = new String[0];
        localLoginTask.execute(arrayOfString);
        return;
      }
      localAlertDialog = new AlertDialog.Builder(this.context).create();
      localAlertDialog.setTitle("Oops!");
      String str1 = this.activity.getString(R.string.message_1009).toString();
      localAlertDialog.setMessage(str1);
    }
    else
    {
      localAlertDialog = new AlertDialog.Builder(this.context).create();
      localAlertDialog.setTitle("Oops!");
      if (this.activity.usernameField.getText().length() == 0)
      {
        String str4 = this.activity.getString(R.string.message_1010).toString();
        localAlertDialog.setMessage(str4);
      }
      else if (this.activity.passwordField.getText().length() == 0)
      {
        String str3 = this.activity.getString(R.string.message_1011).toString();
        localAlertDialog.setMessage(str3);
      }
    }
    localAlertDialog.setIcon(17301543);
    localAlertDialog.show();
  }
}
