/*
 * Holds one static AlertDialog, shared by every user of the class rather than kept per screen.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The low battery popup's screen, as its listeners use it: the dialog they close. Nothing starts
 * it; the low battery alert shows on the main screen and as a notification.
 */
public class LowBatteryPopup extends Activity {
	static AlertDialog alertDialog;
}
