/*
 * Sleeps out the rest of the 30-second wait, then dismisses the activity's waitDialog and posts
 * message 5 to the settings screen's handler.
 */
package com.melvobex.linquet.activity;

import android.os.Message;

final class UpdateDelayThread extends Thread {

    UpdateDelayThread(UpdateConfirmDialogListener listener, long elapsed) {
        super();
        parent = listener;
        this.elapsed = elapsed;
    }

    @Override
    public final void run() {

        try {
            
            // Sleeps for the rest of the 30 s window measured from connect time.
            sleep(30000L - elapsed);

        } catch (Exception exception) {
            // finally still runs after this return, so an interrupted wait also closes the dialog
            // and sends 5 at once.
            return;
        } finally {

          parent.activity.waitDialog.dismiss();
          Message message = new Message();
          message.what = 5;
          TagSettingsActivity.handler.sendMessage(message);

        }
    }

    final UpdateConfirmDialogListener parent;
    /**
     * Milliseconds since the worker connected; the caller creates this thread only when the value
     * is below 30000.
     */
    private final long elapsed;

}
