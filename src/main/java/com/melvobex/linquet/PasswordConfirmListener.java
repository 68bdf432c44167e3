/*
 * Confirm action of the password dialog shown before logout. A non-empty trimmed password lets the
 * dialog close, hides the keyboard and hands the password to
 * LinquetActivity.savePasswordAndLogout. An empty one sets an error on the field and keeps the
 * dialog open. Both branches work by writing the private mShowing field on the dialog's direct
 * superclass through reflection, and DismissPasswordDialogListener sets it back to true on cancel.
 */
package com.melvobex.linquet;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

final class PasswordConfirmListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  private final View view;
  
  PasswordConfirmListener(LinquetActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    EditText passwordText = (EditText)this.view.findViewById(R.id.PasswordEidtText);
    // Trimming first means input of only spaces counts as empty and goes to the error branch.
    String password = passwordText.getText().toString().trim();
    if ((password != null) && (!password.equals("")))
    {
      // let the dialog close again by restoring its internal "showing" flag
      try
      {
        Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
        showingField.setAccessible(true);
        showingField.set(dialog, Boolean.valueOf(true));
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchFieldException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
      // The keyboard is hidden before the logout starts, using the password field's window token.
      LinquetActivity.savePasswordAndLogout(this.activity, password);
    }
    else
    {
      passwordText.setError(this.activity.getString(R.string.invaildPassword));
      // keep the dialog open by clearing its internal "showing" flag
      try
      {
        Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
        showingField.setAccessible(true);
        // With mShowing false the dialog stays visible after this click. Reflection failures are
        // ignored silently here, while the other branch prints their stack traces.
        showingField.set(dialog, Boolean.valueOf(false));
      }
      catch (SecurityException e) {}catch (NoSuchFieldException e) {}catch (IllegalArgumentException e) {}catch (IllegalAccessException e) {}
    }
  }
}
