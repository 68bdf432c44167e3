package com.melvobex.linquet;

final class ShowDialogRunnable
  implements Runnable
{
  final LoginActivity activity;
  private final boolean showError;
  
  ShowDialogRunnable(LoginActivity paramLoginActivity, boolean paramBoolean)
  {
    this.activity = paramLoginActivity;
    this.showError = paramBoolean;
  }
  
  public final void run()
  {
    this.activity.setProgressBarIndeterminateVisibility(false);
    this.activity.showDialog(this.showError ? 1 : 0);
  }
}
