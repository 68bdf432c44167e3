/*
 * Turns a tap on the main tag list into opening the settings screen for that tag, after looking
 * the position up in the activity's adapter.
 */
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
  
  LinquetItemClickListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    Tag tag = (Tag)this.activity.adapter.getItem(position);
    // the "add" placeholder entry is not a real tag
    if (!"add a new Linquet to track".equals(tag.getName()))
    {
      // The tag is passed by MAC under "tag_mac"; a tag whose name is null is not the placeholder
      // and opens too.
      Intent intent = new Intent(this.activity, TagSettingsActivity.class);
      intent.putExtra("tag_mac", tag.getMac());
      this.activity.startActivity(intent);
    }
  }
}
