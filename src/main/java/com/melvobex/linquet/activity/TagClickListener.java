/*
 * Handles taps on a row's locate button. The row position stored on the view picks the Tag;
 * connected tags toggle their alarm on a TagToggleThread, while disconnected ones send the current
 * location and open LinquetsDisplayActivity, or message LinquetActivity when no location is known
 * yet.
 */
package com.melvobex.linquet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;
import com.melvobex.linquet.util.AppPrefs;

final class TagClickListener implements View.OnClickListener {
  TagClickListener(TagListAdapter instance) {
    adapter = instance;
  }

  @Override
  public final void onClick(View v) {
    // TagListAdapter.getView stores the position as an Integer on this button; a view without that
    // tag would fail here.
    int position = ((Integer) v.getTag()).intValue();
    Tag tag = (Tag) adapter.getItem(position);
    if (tag.isVibrating()) 
    {
      return;
    } else if (tag.getWorker() != null) {
      (new TagToggleThread(this, tag)).start();
    } else {
      
        LinquetApiClient uploadClient = new LinquetApiClient(adapter.context);
        uploadClient.sendCurrentLocation("1");
        
        if(CoreService.lastLocation == null) {

            LinquetActivity.sendMessage(12, AppPrefs.getPhoneMac(adapter.context) );
        
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // DisplayMode 1 plus the tag's name, icon name and MAC are the extras the display
            // activity receives.
            bundle.putInt("DisplayMode", 1);
            bundle.putString("TagName", tag.getName());
            bundle.putString("TagIconName", tag.getIconName());
            bundle.putString("TagAddress", tag.getMac());
            intent.setClass(adapter.context, LinquetsDisplayActivity.class);
            intent.putExtras(bundle);
            adapter.context.startActivity(intent);
        
        }
    }
  }
    
  final TagListAdapter adapter;
}
