/*
 * Asks the server to reset the password for the address typed in the username field, but only
 * after LoginActivity.canResetPassword allows it. The trimmed field text goes to
 * LinquetApiClient.resetPassword. The returned status string picks the feedback: a toast and
 * closing the login screen on "0", or an alert dialog whose message depends on the code.
 */
package com.melvobex.linquet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.melvobex.linquet.service.LinquetApiClient;

final class AuthCheckClickListener
  implements View.OnClickListener
{
  final LoginActivity activity;
  private final Context context;
  
  AuthCheckClickListener(LoginActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  public final void onClick(View view)
  {
    // When canResetPassword returns false, no request is made and only the message_1017 alert is
    // shown.
    if (this.activity.canResetPassword())
    {
      LinquetApiClient apiClient = new LinquetApiClient(this.activity);
      String email = this.activity.usernameField.getText().toString().trim();
      // The status is compared as text. A value other than "0", "1", "2", "9" or "99" matches no
      // branch below, so the user sees no feedback at all.
      String status = apiClient.resetPassword(email);
      if ("0".equals(status))
      {
        Toast.makeText(this.context, this.activity.getString(R.string.message_1013), Toast.LENGTH_LONG).show();
        // The success toast is queued first, so it stays visible after the activity finishes.
        this.activity.finish();
      }
      else if (("1".equals(status)) || ("2".equals(status)))
      {
        AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setTitle("Oops!");
        alertDialog.setMessage(this.activity.getString(R.string.message_1012));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
      }
      else if ("9".equals(status))
      {
        AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setTitle("Oops!");
        alertDialog.setMessage(this.activity.getString(R.string.message_1014));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
      }
      else if ("99".equals(status))
      {
        AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setTitle("Oops!");
        alertDialog.setMessage(this.activity.getString(R.string.message_1016));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
      }
    }
    else
    {
      AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
      alertDialog.setTitle("Oops!");
      alertDialog.setMessage(this.activity.getString(R.string.message_1017));
      alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
      alertDialog.show();
    }
  }
}
