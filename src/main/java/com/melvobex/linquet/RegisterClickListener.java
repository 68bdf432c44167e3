package com.melvobex.linquet;

import android.content.Intent;
import android.view.View;

final class RegisterClickListener
  implements View.OnClickListener
{
  final LoginActivity activity;
  
  RegisterClickListener(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }
  
  public final void onClick(View paramView)
  {
    this.activity.getWindow().setSoftInputMode(2);
    Intent localIntent = new Intent(this.activity, RegisterActivity.class);
    this.activity.startActivity(localIntent);
  }
}
