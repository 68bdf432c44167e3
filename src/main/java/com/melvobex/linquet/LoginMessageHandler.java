/*
 * Handles login results posted with numeric what codes. Code 3 saves the username, removes any
 * stored password and deletes every tag held by LocationDataStore before opening LinquetActivity.
 * Codes 4 to 7 each show an error dialog built by LoginActivity.buildErrorDialog with its own
 * message, and other codes are ignored.
 */
package com.melvobex.linquet;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.LocationDataStore;

import java.util.Iterator;

final class LoginMessageHandler
  extends Handler
{
  final LoginActivity activity;
  
  LoginMessageHandler(LoginActivity activity)
  {
    this.activity = activity;
  }
  
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 3: 
      this.activity.editor.putString("username", this.activity.usernameField.getText().toString());
      // The password is not kept: logout asks for it again.
      this.activity.editor.remove("password");
      // commit writes synchronously, so the username is stored before LinquetActivity starts.
      this.activity.editor.commit();
      // Every locally stored tag is deleted, so the main screen starts without tags left from
      // before this login.
      Iterator iterator = LocationDataStore.getAllTags(this.activity).iterator();
      while (iterator.hasNext())
      {
        Tag tag = (Tag)iterator.next();
        LocationDataStore.deleteTag(this.activity.context, tag);
      }
      Intent intent = new Intent(this.activity.context, LinquetActivity.class);
      this.activity.startActivity(intent);
      break;
    case 4: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1002)).show();
      break;
    case 5: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1003)).show();
      break;
    case 6: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1004)).show();
      break;
    case 7: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1016)).show();
      break;
    default: 
      break;
    }
  }
}
