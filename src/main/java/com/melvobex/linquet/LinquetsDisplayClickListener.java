package com.melvobex.linquet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melvobex.linquet.activity.LinquetsDisplayActivity;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;

final class LinquetsDisplayClickListener
  implements View.OnClickListener
{
  final LinquetActivity activity;
  
  LinquetsDisplayClickListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(View paramView)
  {
    CoreService.refreshLastLocation(this.activity);
    new LinquetApiClient(this.activity).sendCurrentLocation("1");
    if (CoreService.lastLocation == null)
    {
      Toast.makeText(this.activity, this.activity.getString(R.string.message_1509).toString(), 1).show();
    }
    else
    {
      Intent localIntent = new Intent();
      Bundle localBundle = new Bundle();
      localBundle.putInt("DisplayMode", 0);
      localBundle.putString("TagName", "");
      localBundle.putString("TagIconName", "");
      localBundle.putString("TagAddress", "");
      localIntent.setClass(this.activity, LinquetsDisplayActivity.class);
      localIntent.putExtras(localBundle);
      this.activity.startActivity(localIntent);
    }
  }
}
