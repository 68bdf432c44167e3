/*
 * Runs the activity's tag restore and network sync as a fallback. After sleeping 20 seconds it
 * calls restoreTags and then startNetworkSync, but only when startupComplete is still false; an
 * interrupt during the sleep skips both.
 */
package com.melvobex.linquet;

import android.os.Looper;

final class DelayedStartupThread
  extends Thread
{
  final LinquetActivity activity;
  
  DelayedStartupThread(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    super.run();
    Looper.prepare();
    try
    {
      Thread.sleep(20000L);
      if (!this.activity.startupComplete)
      {
        this.activity.restoreTags();
        this.activity.startNetworkSync();
      }
      return;
    }
    catch (InterruptedException e) {}
  }
}
