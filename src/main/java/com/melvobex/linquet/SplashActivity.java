/*
 * Picks the first screen from whether a username is stored, starts it, and finishes itself so Back
 * does not return here.
 */
package com.melvobex.linquet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvobex.linquet.util.AppPrefs;

/**
 * Launcher: a user who has logged in goes to the tag list, any other to the login screen.
 */
public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class next = AppPrefs.hasUsername(this) ? LinquetActivity.class : LoginActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
