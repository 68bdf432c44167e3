/*
 * Confirm button of the unlinq dialog: sends message 7 to TagSettingsActivity's static handler,
 * then cancels the dialog.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;
import android.os.Message;

final class UnlinqDialogListener
  implements android.content.DialogInterface.OnClickListener
{

  UnlinqDialogListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {
      // The handler is static and may be null. In that case the reset request is dropped, but the
      // dialog still closes.
      if (TagSettingsActivity.handler != null) {
          // obtainMessage takes a Message from the pool with this handler already set as its
          // target.
          Message message = TagSettingsActivity.handler.obtainMessage(7);
          TagSettingsActivity.handler.sendMessage(message);
      }

      dialoginterface.cancel();
  }

  final TagSettingsActivity activity;
}
