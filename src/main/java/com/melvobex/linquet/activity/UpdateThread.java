/*
 * Starts a tag upgrade by MAC off the UI thread after a 100 ms pause; only failures are reported
 * back, through the settings screen's static handler.
 */
package com.melvobex.linquet.activity;

import android.os.Message;

import com.melvobex.linquet.service.CoreService;

final class UpdateThread extends Thread
{

  UpdateThread(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  
  @Override
  public final void run()
  {
    try
    {
      // Any exception, including an interrupt during the pause, is reported as message 9, which is
      // handled as an update failure.
      sleep(100L);
      CoreService.startTagUpgrade(activity, activity.tag.getMac());
    }
    catch(Exception e)
    {
        Message message = new Message();
        message.what = 9;
        TagSettingsActivity.handler.sendMessage(message);
    }
  }

  final TagSettingsActivity activity;
}
