/*
 * Opens the order web page through ACTION_VIEW, adding the access token from AppPrefs as the
 * Auth_Token query parameter. The token is read on every tap, so the latest stored value is used.
 */
package com.melvobex.linquet;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvobex.linquet.util.AppPrefs;

final class OrderLinkClickListener
  implements View.OnClickListener
{
  final LinquetActivity activity;
  
  OrderLinkClickListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    String accessToken = AppPrefs.getAccessToken(this.activity);
    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tracker.example/order" + String.format("?Auth_Token=%s", new Object[] { accessToken }))));
  }
}
