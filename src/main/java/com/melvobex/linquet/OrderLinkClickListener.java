package com.melvobex.linquet;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvobex.linquet.util.AppPrefs;

final class OrderLinkClickListener
  implements View.OnClickListener
{
  final LinquetActivity activity;
  
  OrderLinkClickListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(View paramView)
  {
    String str = AppPrefs.getAccessToken(this.activity);
    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://tracker.example/order" + String.format("?Auth_Token=%s", new Object[] { str }))));
  }
}
