/*
 * Key filter for a dialog in the tag settings screen: returning true consumes the event, so only
 * the search key is blocked, while back and every other key get default handling.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener
  implements android.content.DialogInterface.OnKeyListener
{

  SearchKeyListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  // swallow the search key while the dialog is shown
  @Override
  public final boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent)
  {
    return KeyEvent.KEYCODE_SEARCH == keyCode;
  }

  final TagSettingsActivity activity;
}
