/*
 * Drives the map activity's progress dialog from messages: 0 shows it, 1 hides it, any other code
 * does nothing, and nothing runs once the thread is interrupted.
 */
package com.melvobex.linquet.activity;

import android.os.Handler;
import android.os.Message;

final class LinquetsMapProgressHandler extends Handler {

	final LinquetsMapActivity activity;
	LinquetsMapProgressHandler(LinquetsMapActivity activity){
		this.activity =activity;
	}
	public final void handleMessage(Message msg) {
		if(!Thread.currentThread().isInterrupted()){
			switch(msg.what) {
				case 0:
					activity.progressDialog.show();
					break;
				case 1:
					activity.progressDialog.hide();
					break;
			}	
		}
		super.handleMessage(msg);
	}

}
