package com.melvobex.linquet;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvobex.linquet.activity.TagSettingsActivity;
import com.melvobex.linquet.model.Tag;

final class LinquetItemClickListener
  implements AdapterView.OnItemClickListener
{
  final LinquetActivity activity;
  
  LinquetItemClickListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    Tag localTag = (Tag)this.activity.adapter.getItem(paramInt);
    // the "add" placeholder entry is not a real tag
    if (!"add a new Linquet to track".equals(localTag.getName()))
    {
      Intent localIntent = new Intent(this.activity, TagSettingsActivity.class);
      localIntent.putExtra("tag_mac", localTag.getMac());
      this.activity.startActivity(localIntent);
    }
  }
}
