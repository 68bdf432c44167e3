/*
 * Opens RegisterActivity from the login screen, first setting the login window's soft input mode
 * to hidden so the keyboard is not kept up for it.
 */
package com.melvobex.linquet;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

final class RegisterClickListener
  implements View.OnClickListener
{
  final LoginActivity activity;
  
  RegisterClickListener(LoginActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    Intent intent = new Intent(this.activity, RegisterActivity.class);
    this.activity.startActivity(intent);
  }
}
