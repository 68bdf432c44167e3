/*
 * Index 0 of the attributes read with this array is entryImages.
 */
package com.melvobex.linquet;

/**
 * Attribute ids read by ImageListPreference: the declare-styleable ImageListPreference.
 */
public final class StyleableIds {
	public static final int[] styleIds = { R.attr.entryImages };
}
