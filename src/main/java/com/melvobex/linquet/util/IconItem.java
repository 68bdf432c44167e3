/*
 * An icon resource id and a caption, fixed at construction and shown as one row by
 * IconPickerAdapter.
 */
package com.melvobex.linquet.util;

public final class IconItem {
	private int icon;
	private String caption;

	public IconItem(int icon, String caption) {
		this.icon = icon;
		this.caption = caption;
	}

	public final int getIcon() {
		return icon;
	}

	public final String getCaption() {
		return caption;
	}
}
