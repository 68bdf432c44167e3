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
  
  LoginMessageHandler(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }
  
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 3: 
      this.activity.editor.putString("username", this.activity.usernameField.getText().toString());
      // The password is not kept: logout asks for it again.
      this.activity.editor.remove("password");
      this.activity.editor.commit();
      Iterator localIterator = LocationDataStore.getAllTags(this.activity).iterator();
      while (localIterator.hasNext())
      {
        Tag localTag = (Tag)localIterator.next();
        LocationDataStore.deleteTag(this.activity.context, localTag);
      }
      Intent localIntent = new Intent(this.activity.context, LinquetActivity.class);
      this.activity.startActivity(localIntent);
      break;
    case 4: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1002).toString()).show();
      break;
    case 5: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1003).toString()).show();
      break;
    case 6: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1004).toString()).show();
      break;
    case 7: 
      LoginActivity.buildErrorDialog(this.activity, this.activity.getString(R.string.message_1016).toString()).show();
      break;
    default: 
      break;
    }
  }
}
