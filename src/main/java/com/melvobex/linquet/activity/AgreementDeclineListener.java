/*
 * Handles the agreement's decline button: it closes the progress dialog, returns RESULT_CANCELED
 * to the starting activity and finishes the screen.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.view.View;

final class AgreementDeclineListener implements View.OnClickListener {
	final ShowAgreenmentActivity activity;

	AgreementDeclineListener(ShowAgreenmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.progressDialog.dismiss();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

}
