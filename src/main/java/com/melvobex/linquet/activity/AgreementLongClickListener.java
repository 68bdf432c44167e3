/*
 * Consumes every long press: returning true marks it handled, so the view's default long-press
 * behavior never runs.
 */
package com.melvobex.linquet.activity;

import android.view.View;

final class AgreementLongClickListener implements View.OnLongClickListener {
	final ShowAgreenmentActivity activity;

	AgreementLongClickListener(ShowAgreenmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view) {
		return true;
	}

}
