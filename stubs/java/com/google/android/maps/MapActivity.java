// Stand-in for the Maps v1 add-on's MapActivity, written for this project (the add-on is not
// available); it holds only what the app uses.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base of the screens that show a MapView.
 */
public abstract class MapActivity extends Activity {
}
