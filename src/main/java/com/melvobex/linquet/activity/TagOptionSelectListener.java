/*
 * Handles a pick in the icon choice dialog: the chosen IconItem's caption becomes the tag's icon
 * name and name and its icon the tag type, then the tag is re-registered, the icon is sent through
 * LinquetApiClient and the dialog closes.
 */
package com.melvobex.linquet.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;
import com.melvobex.linquet.util.IconItem;

import java.util.ArrayList;

final class TagOptionSelectListener implements AdapterView.OnItemClickListener {
	
    TagOptionSelectListener(TagSettingsActivity tagsettingsactivity, ArrayList iteminfo, 
            final Dialog optionDialog) {
        
        iconOptions = iteminfo;
        parent = tagsettingsactivity;
        dialog = optionDialog;

    }

	
    @Override
    public final void onItemClick(AdapterView aview, View view, int i, long l) {
        
        // The click position indexes iconOptions directly, so the list must hold IconItem entries
        // in the order the dialog shows them.
        IconItem iconinfo = (IconItem)iconOptions.get(i);
        parent.tag.setType(iconinfo.getIcon());
        parent.tag.setIconName(iconinfo.getCaption());
        parent.tag.setName(iconinfo.getCaption());
        CoreService.registerTag(parent.context, parent.tag);
        LinquetApiClient client = new LinquetApiClient(parent.context);
        client.sendTagIcon(parent.tag.getMac(), iconinfo.getCaption());
        dialog.dismiss();

    }
    
    final TagSettingsActivity parent;
    private final ArrayList iconOptions;
    private final Dialog dialog;

}
