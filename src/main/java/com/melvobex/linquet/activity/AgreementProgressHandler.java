/*
 * Shows or hides the agreement activity's progress dialog on the handler's thread: what 0 shows
 * it, what 1 hides it, and other codes are ignored.
 */
package com.melvobex.linquet.activity;

import android.os.Handler;
import android.os.Message;

final class AgreementProgressHandler extends Handler {
	final ShowAgreenmentActivity activity;

	AgreementProgressHandler(ShowAgreenmentActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages are dropped without effect once the handling thread has been interrupted.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0: {
				activity.progressDialog.show();
				break;
			}
			case 1: {
				activity.progressDialog.hide();
				break;
			}
			default: {
				break;
			}
			}
		}
		super.handleMessage(msg);
	}

}
