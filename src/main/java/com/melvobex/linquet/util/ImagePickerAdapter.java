/*
 * Shows each entry of a text array with an image from imageIds at the same position, checking only
 * the row at selectedIndex. The context must be an Activity, and imageIds must be at least as long
 * as the text array.
 */
package com.melvobex.linquet.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.melvobex.linquet.R;

public final class ImagePickerAdapter extends ArrayAdapter {
	private int selectedIndex = 0;
	private int[] imageIds = null;

	public ImagePickerAdapter(Context context, CharSequence[] textArray, int[] imageIds, int selectedIndex) {
		super(context, R.layout.pref_image_picker_row, textArray);

		this.selectedIndex = selectedIndex;
		this.imageIds = imageIds;

	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call. Unchecked rows therefore keep the layout's default
		// state, and no check mark carries over from a reused view.
		LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
		View row = inflater.inflate(R.layout.pref_image_picker_row, parent, false);

		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		// A position past the end of imageIds throws ArrayIndexOutOfBoundsException.
		imageView.setImageResource(imageIds[position]);

		CheckedTextView textView = (CheckedTextView) row.findViewById(R.id.check);
		textView.setText((CharSequence) getItem(position));
		if (position == selectedIndex)
			textView.setChecked(true);
		return row;
	}
}
