/*
 * Stops LoginActivity's indeterminate progress indicator and shows its managed dialog with id 1
 * when showError is set, otherwise id 0.
 */
package com.melvobex.linquet;

final class ShowDialogRunnable
  implements Runnable
{
  final LoginActivity activity;
  private final boolean showError;
  
  ShowDialogRunnable(LoginActivity activity, boolean showError)
  {
    this.activity = activity;
    this.showError = showError;
  }
  
  public final void run()
  {
    this.activity.setProgressBarIndeterminateVisibility(false);
    this.activity.showDialog(this.showError ? 1 : 0);
  }
}
