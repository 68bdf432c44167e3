/*
 * Button of the update confirm dialog: either posts message 5 to the settings screen's static
 * handler at once, or shows a progress dialog and lets UpdateDelayThread post it after the wait.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;
import android.os.Message;

final class UpdateConfirmDialogListener
  implements android.content.DialogInterface.OnClickListener
{

  UpdateConfirmDialogListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {
      // wait until 30 seconds have passed since the worker's connect time before updating
      long elapsed = System.currentTimeMillis() - activity.tag.getWorker().getLastTimestamp();    
      // The update waits until 30 s after the worker connected. Connected 12 s ago means an 18 s
      // wait; 30 s or more sends message 5 at once. A null worker throws.
      if(30000L > elapsed) {
          activity.showProgressDialog();
          // The thread gets this listener, not the activity, and reaches the activity and its
          // waitDialog through it.
          UpdateDelayThread thread = new UpdateDelayThread(this, elapsed);
          thread.start();
      } else {
          Message message = new Message();
          message.what = 5;
          TagSettingsActivity.handler.sendMessage(message);
      }      
  }

  final TagSettingsActivity activity;
}
