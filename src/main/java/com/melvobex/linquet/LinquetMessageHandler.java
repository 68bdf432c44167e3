package com.melvobex.linquet;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;

final class LinquetMessageHandler
  extends Handler
{
  final LinquetActivity activity;
  
  LinquetMessageHandler(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void handleMessage(Message paramMessage)
  {
    if (!this.activity.isFinishing())
    {
      Tag localTag = CoreService.findTag(paramMessage.getData().getString("linquetTag"));
      switch (paramMessage.what)
      {
      case 1: 
        Toast.makeText(this.activity, this.activity.getString(R.string.message_1510).toString(), 1).show();
        break;
      case 3: 
        for (int i2 = 0; i2 < this.activity.adapter.getCount(); i2++)
        {
          Tag localTag6 = (Tag)this.activity.adapter.getItem(i2);
          // the "add" placeholder entry is not a real tag
          if (!"add a new Linquet to track".equals(localTag6.getName())) {
            localTag6.getMac().equals(localTag.getMac());
          }
        }
        break;
      case 4: 
        for (int j2 = 0; j2 < this.activity.adapter.getCount(); j2++)
        {
          Tag localTag4 = (Tag)this.activity.adapter.getItem(j2);
          if ((!"add a new Linquet to track".equals(localTag4.getName())) && (localTag4.getMac().equals(localTag.getMac())))
          {
            this.activity.adapter.remove(localTag4);
            CoreService.removeTag(this.activity, localTag4.getMac());
          }
        }
        break;
      case 7: 
        LinquetActivity.showLowBatteryAlert(this.activity, localTag.getName());
        break;
      case 9: 
        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.tracker.example/"));
        this.activity.startActivity(localIntent);
        Toast.makeText(this.activity, this.activity.getString(R.string.message_1506).toString(), 1).show();
        break;
      case 12: 
        Toast.makeText(this.activity, this.activity.getString(R.string.message_1509).toString(), 1).show();
        break;
      default: 
        break;
      }
      this.activity.adapter.notifyDataSetChanged();
    }
  }
}
