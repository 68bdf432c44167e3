/*
 * A list preference whose dialog shows an image beside each entry. The constructor reads a styled
 * attribute naming a string array of drawable paths, resolves each path to a resource id and
 * stores it in imageResIds. imageResIds lines up by position with getEntries(). When the dialog
 * opens, both arrays and the current selection go to ImagePickerAdapter.
 */
package com.melvobex.linquet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.melvobex.linquet.StyleableIds;

public class ImageListPreference extends ListPreference {
	private int[] imageResIds = null;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// get the drawables' array resource id
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.styleIds);
		// Uses getIndexCount() - 1 as the attribute index. If no resource is found there, the id
		// is -1, and getStringArray then throws Resources.NotFoundException.
		int attrIndex = a.getIndexCount() - 1;
		int entryDrawablesResId = a.getResourceId(attrIndex, -1);

		String[] entryDrawables = context.getResources().getStringArray(entryDrawablesResId);
		imageResIds = new int[entryDrawables.length];

		// get the drawables' qualified resource IDs
		for (int i = 0; i < entryDrawables.length; i++) {
			// Takes the text after the first '/' up to the last '.'. For "res/drawable/icon_a.png"
			// that gives "drawable/icon_a", which getIdentifier resolves as type/name. A path
			// without '.' makes substring throw, and an unknown name resolves to 0.
			String drawableName = entryDrawables[i].substring(entryDrawables[i].indexOf('/') + 1, entryDrawables[i].lastIndexOf('.'));

			int resId = context.getResources().getIdentifier(drawableName, null, context.getPackageName());

			imageResIds[i] = resId;
		}

		// The TypedArray is recycled only after its last use above.
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The current value is read straight from shared preferences, with default "1". If that
		// value is not among the entry values, findIndexOfValue gives -1 and no row is checked.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
		builder.setAdapter(new ImagePickerAdapter(getContext(), getEntries(), imageResIds, index), this);

		super.onPrepareDialogBuilder(builder);
	}
}
