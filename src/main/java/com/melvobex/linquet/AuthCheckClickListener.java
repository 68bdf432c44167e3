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
  
  AuthCheckClickListener(LoginActivity paramLoginActivity, Context paramContext)
  {
    this.activity = paramLoginActivity;
    this.context = paramContext;
  }
  
  public final void onClick(View paramView)
  {
    if (this.activity.canResetPassword())
    {
      LinquetApiClient localLinquetApiClient = new LinquetApiClient(this.activity);
      String str1 = this.activity.usernameField.getText().toString().trim();
      String str2 = localLinquetApiClient.resetPassword(str1);
      if ("0".equals(str2))
      {
        String str11 = this.activity.getString(R.string.message_1013).toString();
        Toast.makeText(this.context, str11, 1).show();
        this.activity.finish();
      }
      else if (("1".equals(str2)) || ("2".equals(str2)))
      {
        AlertDialog localAlertDialog10 = new AlertDialog.Builder(this.context).create();
        localAlertDialog10.setTitle("Oops!");
        String str10 = this.activity.getString(R.string.message_1012).toString();
        localAlertDialog10.setMessage(str10);
        localAlertDialog10.setIcon(17301543);
        localAlertDialog10.show();
      }
      else if ("9".equals(str2))
      {
        AlertDialog localAlertDialog9 = new AlertDialog.Builder(this.context).create();
        localAlertDialog9.setTitle("Oops!");
        String str8 = this.activity.getString(R.string.message_1014).toString();
        localAlertDialog9.setMessage(str8);
        localAlertDialog9.setIcon(17301543);
        localAlertDialog9.show();
      }
      else if ("99".equals(str2))
      {
        AlertDialog localAlertDialog8 = new AlertDialog.Builder(this.context).create();
        localAlertDialog8.setTitle("Oops!");
        String str6 = this.activity.getString(R.string.message_1016).toString();
        localAlertDialog8.setMessage(str6);
        localAlertDialog8.setIcon(17301543);
        localAlertDialog8.show();
      }
    }
    else
    {
      AlertDialog localAlertDialog1 = new AlertDialog.Builder(this.context).create();
      localAlertDialog1.setTitle("Oops!");
      String str3 = this.activity.getString(R.string.message_1017).toString();
      localAlertDialog1.setMessage(str3);
      localAlertDialog1.setIcon(17301543);
      localAlertDialog1.show();
    }
  }
}
