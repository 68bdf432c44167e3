/*
 * Shows DeviceItem entries as title_detail_icon_item rows. The adapter starts empty and is filled
 * through ArrayAdapter's add methods. Recycled rows are reused, and the context must be an
 * Activity.
 */
package com.melvobex.linquet.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.linquet.R;

public final class TitleDetailIconAdapter extends ArrayAdapter {
	private Context context;

	public TitleDetailIconAdapter(Context context) {
		super(context, R.layout.title_detail_icon_item);
		this.context = context;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The cast runs on every call, so a context that is not an Activity throws here even when
		// a recycled row exists.
		Activity activity = (Activity) context;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.title_detail_icon_item, null);
		}
		// Every item must be a DeviceItem, or the cast throws ClassCastException.
		DeviceItem item = (DeviceItem) this.getItem(position);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		TextView titleView = (TextView) row.findViewById(R.id.title);
		TextView detailView = (TextView) row.findViewById(R.id.detail);
		titleView.setText(item.getTitle());
		detailView.setText(item.getDetail());
		// The icon is set as the view's background, not its image source.
		icon.setBackgroundResource(item.getIcon());
		return row;
	}
}
