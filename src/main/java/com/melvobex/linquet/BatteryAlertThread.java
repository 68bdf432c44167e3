/*
 * Waits off the UI thread, then hands the clean-up back to it, because the wake lock and keyguard
 * calls are made through runOnUiThread.
 */
package com.melvobex.linquet;

/**
 * Gives the low battery dialog up to a minute to be answered, then lets the screen sleep and
 * locks the keyguard again.
 */
final class BatteryAlertThread
  extends Thread
{
  final LinquetActivity activity;
  
  BatteryAlertThread(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    try
    {
      // At most 60 one-second sleeps; the loop stops as soon as batteryAlertAllowed is true, and
      // an interrupt also ends the wait without skipping the clean-up below.
      for (int i = 0; (i < 60) && (!this.activity.batteryAlertAllowed); i++) {
        Thread.sleep(1000L);
      }
    }
    catch (InterruptedException e) {}
    this.activity.runOnUiThread(new Runnable()
    {
      public final void run()
      {
        LinquetActivity.releaseWakeLock(BatteryAlertThread.this.activity);
        LinquetActivity.reenableKeyguard(BatteryAlertThread.this.activity);
      }
    });
  }
}
