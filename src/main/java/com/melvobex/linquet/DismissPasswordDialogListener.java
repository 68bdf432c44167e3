/*
 * Cancel action of the password dialog. It sets the dialog's private mShowing field back to true,
 * hides the soft keyboard using the password field's window token, and then cancels the dialog.
 */
package com.melvobex.linquet;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

final class DismissPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  private final View view;
  
  DismissPasswordDialogListener(LinquetActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    EditText passwordText = (EditText)this.view.findViewById(R.id.PasswordEidtText);
    // restore the dialog's internal "showing" flag so that it can be closed again
    try
    {
      // The field is looked up on the direct superclass of the dialog's class. If it is missing or
      // cannot be written, the exception is swallowed and the keyboard hiding and cancel still
      // run.
      Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      showingField.setAccessible(true);
      showingField.set(dialog, Boolean.valueOf(true));
    }
    catch (SecurityException e) {}
    catch (NoSuchFieldException e) {}
    catch (IllegalArgumentException e) {}
    catch (IllegalAccessException e) {}
    InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
    // PasswordConfirmListener sets the same field to false to keep the dialog up after an empty
    // entry, which is why it is set back to true before cancelling.
    dialog.cancel();
  }
}
