/*
 * Main-thread handler that turns numbered messages into updates of the tag list on
 * LinquetActivity. Each message may carry a tag identifier under "linquetTag", which
 * CoreService.findTag resolves. The what code then selects a toast, removal of that tag, a low
 * battery alert or opening a web page. The list adapter is refreshed after every handled message.
 */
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
  
  LinquetMessageHandler(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void handleMessage(Message msg)
  {
    // Messages that arrive while the activity is finishing are dropped entirely, including the
    // adapter refresh.
    if (!this.activity.isFinishing())
    {
      Tag tag = CoreService.findTag(msg.getData().getString("linquetTag"));
      switch (msg.what)
      {
      case 1: 
        Toast.makeText(this.activity, this.activity.getString(R.string.message_1510), Toast.LENGTH_LONG).show();
        break;
      case 3: 
        for (int i = 0; i < this.activity.adapter.getCount(); i++)
        {
          Tag listedTag = (Tag)this.activity.adapter.getItem(i);
          // the "add" placeholder entry is not a real tag
          if (!"add a new Linquet to track".equals(listedTag.getName())) {
            listedTag.getMac().equals(tag.getMac());
          }
        }
        break;
      case 4: 
        for (int i = 0; i < this.activity.adapter.getCount(); i++)
        {
          Tag listedTag = (Tag)this.activity.adapter.getItem(i);
          // Case 4 removes a matching entry both from the adapter and from CoreService. The
          // placeholder row is skipped by name before its MAC is compared.
          if ((!"add a new Linquet to track".equals(listedTag.getName())) && (listedTag.getMac().equals(tag.getMac())))
          {
            this.activity.adapter.remove(listedTag);
            CoreService.removeTag(this.activity, listedTag.getMac());
          }
        }
        break;
      case 7: 
        LinquetActivity.showLowBatteryAlert(this.activity, tag.getName());
        break;
      case 9: 
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tracker.example/"));
        this.activity.startActivity(intent);
        Toast.makeText(this.activity, this.activity.getString(R.string.message_1506), Toast.LENGTH_LONG).show();
        break;
      case 12: 
        Toast.makeText(this.activity, this.activity.getString(R.string.message_1509), Toast.LENGTH_LONG).show();
        break;
      default: 
        break;
      }
      // This runs for every code, including unknown ones, so the list redraws after any removal
      // above.
      this.activity.adapter.notifyDataSetChanged();
    }
  }
}
