/*
 * Shows a list of IconItem entries as icon_picker_row rows. Each row gets the entry's image
 * resource and caption text. Recycled row views are reused, and only a missing one is inflated.
 */
package com.melvobex.linquet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.linquet.R;

import java.util.ArrayList;

public final class IconPickerAdapter extends ArrayAdapter {
	private Context context;
	private ArrayList items;

	public IconPickerAdapter(Context context, ArrayList items) {
		super(context, R.layout.icon_picker_row, items);
		this.context = context;
		this.items = items;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflating without a parent means the layout_ attributes on the row's root are not
		// applied.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.icon_picker_row, null);
		}
		// Every entry must be an IconItem, or the cast throws ClassCastException. A null entry
		// leaves a recycled row showing its previous content.
		IconItem item = (IconItem) items.get(position);
		if (item != null) {
			ImageView imageView = (ImageView) view.findViewById(R.id.icon_picker_row_image);
			TextView captionView = (TextView) view.findViewById(R.id.icon_picker_row_caption);
			// A layout without either view is tolerated; that part is simply skipped.
			if (imageView != null)
				imageView.setImageResource(item.getIcon());
			if (captionView != null)
				captionView.setText(item.getCaption());
		}
		return view;
	}
}
