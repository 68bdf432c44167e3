package com.melvobex.linquet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;

final class LogoutTask
  extends AsyncTask
{
  final LinquetActivity activity;
  ProgressDialog progressDialog = null;
  Context context;
  
  public LogoutTask(LinquetActivity paramLinquetActivity, Context paramContext)
  {
    this.activity = paramLinquetActivity;
    this.context = paramContext;
  }
  
  protected final Object doInBackground(Object... paramVarArgs)
  {
    LinquetActivity localActivity = this.activity;
    String str = this.activity.getString(R.string.parmeter_LinquetPreferences).toString();
    int i = 0;
    SharedPreferences localSharedPreferences = localActivity.getSharedPreferences(str, i);
    LinquetApiClient localLinquetApiClient = new LinquetApiClient(this.activity);
    String str2 = this.activity.getString(R.string.parmeter_username).toString();
    String str3 = localSharedPreferences.getString(str2, null);
    String str4 = this.activity.getString(R.string.parmeter_password).toString();
    String str5 = localSharedPreferences.getString(str4, null);
    // The typed password is needed for this request only: it is not left in the preferences.
    localSharedPreferences.edit().remove(str4).commit();
    return localLinquetApiClient.logout(str3, str5);
  }
  
  protected final void onPostExecute(Object paramObject)
  {
    String str2 = (String)paramObject;
    if (str2.equals("10")) {
      str2 = "0";
    }
    if (str2.equals("0"))
    {
      SharedPreferences.Editor localEditor = this.activity.getSharedPreferences(this.activity.getString(R.string.parmeter_LinquetPreferences).toString(), 0).edit();
      String str4 = this.activity.getString(R.string.parmeter_username).toString();
      localEditor.putString(str4, null);
      String str5 = this.activity.getString(R.string.parmeter_password).toString();
      localEditor.putString(str5, null);
      localEditor.commit();
      for (int i2 = 0; i2 < this.activity.adapter.getCount(); i2++)
      {
        Tag localTag = (Tag)this.activity.adapter.getItem(i2);
        if (!"add a new Linquet to track".equals(localTag.getName()))
        {
          String str8 = localTag.getMac();
          CoreService.removeTag(this.activity, str8);
        }
      }
      CoreService.clearTags();
      this.activity.stopService(new Intent(this.activity, CoreService.class));
      this.progressDialog.dismiss();
      this.activity.finish();
      System.exit(0);
      return;
    }
    if (str2.equals("1"))
    {
      Toast.makeText(this.activity, "Invaild Authentication", 1).show();
      this.progressDialog.dismiss();
    }
    else if (str2.equals("2"))
    {
      Toast.makeText(this.activity, "Oops~, error 2", 1).show();
      this.progressDialog.dismiss();
    }
    else if (str2.equals("3"))
    {
      Toast.makeText(this.activity, "Oops~.Invaild Password.", 1).show();
      this.progressDialog.dismiss();
    }
    else if (str2.equals("9"))
    {
      Toast.makeText(this.activity, "The server is not available", 1).show();
      this.progressDialog.dismiss();
    }
  }
  
  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = new ProgressDialog(this.context);
    this.progressDialog.setMessage(this.activity.getString(R.string.message_1507).toString());
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
  }
}
