/*
 * Opens the tag display screen after refreshing the last known location. It asks CoreService to
 * update lastLocation and reports the current location to the server with argument "1". It starts
 * LinquetsDisplayActivity only when CoreService.lastLocation is set; otherwise it shows the
 * message_1509 toast.
 */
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
  
  LinquetsDisplayClickListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    CoreService.refreshLastLocation(this.activity);
    new LinquetApiClient(this.activity).sendCurrentLocation("1");
    if (CoreService.lastLocation == null)
    {
      Toast.makeText(this.activity, this.activity.getString(R.string.message_1509), Toast.LENGTH_LONG).show();
    }
    else
    {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      // DisplayMode 0 is sent with empty tag name, icon and address strings, since this button is
      // not tied to a particular tag.
      bundle.putInt("DisplayMode", 0);
      bundle.putString("TagName", "");
      bundle.putString("TagIconName", "");
      bundle.putString("TagAddress", "");
      intent.setClass(this.activity, LinquetsDisplayActivity.class);
      intent.putExtras(bundle);
      this.activity.startActivity(intent);
    }
  }
}
