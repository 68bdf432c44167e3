/*
 * Opens GlobleSettingsActivity from LinquetActivity with a plain explicit intent; no extras are
 * passed and no result is requested.
 */
package com.melvobex.linquet;

import android.content.Intent;
import android.view.View;

import com.melvobex.linquet.activity.GlobleSettingsActivity;

final class SettingsClickListener
  implements View.OnClickListener
{
  final LinquetActivity activity;
  
  SettingsClickListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    Intent intent = new Intent(this.activity, GlobleSettingsActivity.class);
    this.activity.startActivity(intent);
  }
}
