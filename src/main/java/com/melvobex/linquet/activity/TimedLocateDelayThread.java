package com.melvobex.linquet.activity;

import android.os.Message;

final class TimedLocateDelayThread extends Thread {

    TimedLocateDelayThread(TimedLocateDialogListener timedlocatedialoglistener, long l1) {
        super();
        parent = timedlocatedialoglistener;
        startTime = l1;
    }

    @Override
    public final void run() {

        try {
            
            // Sleeps for the rest of the 30 s window measured from connect time.
            sleep(30000L - startTime);

        } catch (Exception exception) {
            return;
        } finally {

          parent.activity.waitDialog.dismiss();
          Message message = new Message();
          message.what = 5;
          TagSettingsActivity.handler.sendMessage(message);

        }
    }

    final TimedLocateDialogListener parent;
    private final long startTime;

}
