/*
 * Settings click handler that opens the help address from resources in whatever app handles
 * ACTION_VIEW; returning true marks the click handled. With no such app, startActivity throws
 * ActivityNotFoundException.
 */
package com.melvobex.linquet.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.melvobex.linquet.R;

final class HelpInfoClickListener implements Preference.OnPreferenceClickListener {
    final GlobleSettingsActivity activity;

    HelpInfoClickListener(GlobleSettingsActivity globlesettingsactivity) {
        activity = globlesettingsactivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Opens the help page in the browser.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.help_url))));
        return true;
    }
}
