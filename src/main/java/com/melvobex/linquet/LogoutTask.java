/*
 * Logs the user out on a background thread while a non-cancelable progress dialog is shown.
 * onPreExecute creates the dialog. doInBackground reads the saved username and password, removes
 * the password from preferences and sends both to LinquetApiClient.logout, and onPostExecute acts
 * on the returned status string. On success it clears the stored credentials, removes each listed
 * tag from CoreService, stops the service and ends the process; the other known codes show a toast
 * and dismiss the dialog.
 */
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
  /**
   * Set only in onPreExecute and dismissed in onPostExecute, so the task must be started through
   * execute for the dialog to exist.
   */
  ProgressDialog progressDialog = null;
  Context context;
  
  public LogoutTask(LinquetActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  protected final Object doInBackground(Object... params)
  {
    // Preferences are read when the background work starts, so the values used are the ones stored
    // at that moment.
    SharedPreferences prefs = this.activity.getSharedPreferences(this.activity.getString(R.string.parmeter_LinquetPreferences), Context.MODE_PRIVATE);
    LinquetApiClient apiClient = new LinquetApiClient(this.activity);
    String username = prefs.getString(this.activity.getString(R.string.parmeter_username), null);
    String passwordKey = this.activity.getString(R.string.parmeter_password);
    String password = prefs.getString(passwordKey, null);
    // The typed password is needed for this request only: it is not left in the preferences.
    prefs.edit().remove(passwordKey).commit();
    return apiClient.logout(username, password);
  }
  
  protected final void onPostExecute(Object result)
  {
    String status = (String)result;
    // Status "10" is mapped to "0", so both lead to the full logout below.
    if (status.equals("10")) {
      status = "0";
    }
    if (status.equals("0"))
    {
      SharedPreferences.Editor editor = this.activity.getSharedPreferences(this.activity.getString(R.string.parmeter_LinquetPreferences), Context.MODE_PRIVATE).edit();
      editor.putString(this.activity.getString(R.string.parmeter_username), null);
      editor.putString(this.activity.getString(R.string.parmeter_password), null);
      editor.commit();
      for (int i = 0; i < this.activity.adapter.getCount(); i++)
      {
        Tag tag = (Tag)this.activity.adapter.getItem(i);
        if (!"add a new Linquet to track".equals(tag.getName()))
        {
          // The placeholder row is recognised by its name and skipped, since it is not a real tag.
          CoreService.removeTag(this.activity, tag.getMac());
        }
      }
      CoreService.clearTags();
      this.activity.stopService(new Intent(this.activity, CoreService.class));
      // The dialog is dismissed before finish, so it is not left attached to the closing
      // activity's window.
      this.progressDialog.dismiss();
      this.activity.finish();
      // System.exit ends the whole process, so nothing after the activity finishes gets to run.
      System.exit(0);
      return;
    }
    // Only codes 1, 2, 3 and 9 dismiss the dialog below; any other status leaves it on screen.
    if (status.equals("1"))
    {
      Toast.makeText(this.activity, "Invaild Authentication", Toast.LENGTH_LONG).show();
      this.progressDialog.dismiss();
    }
    else if (status.equals("2"))
    {
      Toast.makeText(this.activity, "Oops~, error 2", Toast.LENGTH_LONG).show();
      this.progressDialog.dismiss();
    }
    else if (status.equals("3"))
    {
      Toast.makeText(this.activity, "Oops~.Invaild Password.", Toast.LENGTH_LONG).show();
      this.progressDialog.dismiss();
    }
    else if (status.equals("9"))
    {
      Toast.makeText(this.activity, "The server is not available", Toast.LENGTH_LONG).show();
      this.progressDialog.dismiss();
    }
  }
  
  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = new ProgressDialog(this.context);
    this.progressDialog.setMessage(this.activity.getString(R.string.message_1507));
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
  }
}
