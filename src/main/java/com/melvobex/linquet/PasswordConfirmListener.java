package com.melvobex.linquet;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

final class PasswordConfirmListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  private final View view;
  
  PasswordConfirmListener(LinquetActivity paramLinquetActivity, View paramView)
  {
    this.activity = paramLinquetActivity;
    this.view = paramView;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    EditText localEditText = (EditText)this.view.findViewById(R.id.PasswordEidtText);
    String str = localEditText.getText().toString().trim();
    if ((str != null) && (!str.equals("")))
    {
      // let the dialog close again by restoring its internal "showing" flag
      try
      {
        Field localField3 = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
        localField3.setAccessible(true);
        localField3.set(paramDialogInterface, Boolean.valueOf(true));
      }
      catch (SecurityException localSecurityException3)
      {
        localSecurityException3.printStackTrace();
      }
      catch (NoSuchFieldException localNoSuchFieldException2)
      {
        localNoSuchFieldException2.printStackTrace();
      }
      catch (IllegalArgumentException localIllegalArgumentException2)
      {
        localIllegalArgumentException2.printStackTrace();
      }
      catch (IllegalAccessException localIllegalAccessException2)
      {
        localIllegalAccessException2.printStackTrace();
      }
      InputMethodManager localInputMethodManager = (InputMethodManager)this.activity.getSystemService("input_method");
      IBinder localIBinder3 = localEditText.getWindowToken();
      localInputMethodManager.hideSoftInputFromWindow(localIBinder3, 0);
      LinquetActivity.savePasswordAndLogout(this.activity, str);
    }
    else
    {
      localEditText.setError(this.activity.getString(R.string.invaildPassword));
      // keep the dialog open by clearing its internal "showing" flag
      try
      {
        Field localField2 = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
        localField2.setAccessible(true);
        localField2.set(paramDialogInterface, Boolean.valueOf(false));
      }
      catch (SecurityException localSecurityException2) {}catch (NoSuchFieldException localNoSuchFieldException3) {}catch (IllegalArgumentException localIllegalArgumentException3) {}catch (IllegalAccessException localIllegalAccessException3) {}
    }
  }
}
