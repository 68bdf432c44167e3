package com.melvobex.linquet;

import android.content.Intent;
import android.view.View;

import com.melvobex.linquet.activity.GlobleSettingsActivity;

final class SettingsClickListener
  implements View.OnClickListener
{
  final LinquetActivity activity;
  
  SettingsClickListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, GlobleSettingsActivity.class);
    this.activity.startActivity(localIntent);
  }
}
