/*
 * Handles the agreement's accept button: it closes the progress dialog, returns RESULT_OK to the
 * starting activity and finishes the screen.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.view.View;

final class AgreementAcceptListener implements View.OnClickListener {
	final ShowAgreenmentActivity activity;

	AgreementAcceptListener(ShowAgreenmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The dialog is dismissed before finish so it is not left showing on a closing activity.
		activity.progressDialog.dismiss();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
