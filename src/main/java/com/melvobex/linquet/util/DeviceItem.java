/*
 * Value holder for one row of the device list, set once through the constructor and read through
 * getters; MainScreenTest compares getTitle with the found device's name.
 */
package com.melvobex.linquet.util;

/**
 * Immutable row of the device list: a title, a detail line and a drawable resource id.
 */
public final class DeviceItem {
	private String title;
	private String detail;
	private int icon;

	public DeviceItem(String title, String detail, int icon) {
		this.title = title;
		this.detail = detail;
		this.icon = icon;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDetail() {
		return detail;
	}

	public final int getIcon() {
		return icon;
	}
}
