package com.melvobex.linquet;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

final class DismissPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  private final View view;
  
  DismissPasswordDialogListener(LinquetActivity paramLinquetActivity, View paramView)
  {
    this.activity = paramLinquetActivity;
    this.view = paramView;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    EditText localEditText = (EditText)this.view.findViewById(R.id.PasswordEidtText);
    // restore the dialog's internal "showing" flag so that it can be closed again
    try
    {
      Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
      localField.setAccessible(true);
      localField.set(paramDialogInterface, Boolean.valueOf(true));
    }
    catch (SecurityException localSecurityException) {}
    catch (NoSuchFieldException localNoSuchFieldException) {}
    catch (IllegalArgumentException localIllegalArgumentException) {}
    catch (IllegalAccessException localIllegalAccessException) {}
    InputMethodManager localInputMethodManager = (InputMethodManager)this.activity.getSystemService("input_method");
    IBinder localIBinder = localEditText.getWindowToken();
    localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
    paramDialogInterface.cancel();
  }
}
