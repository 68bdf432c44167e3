/*
 * Receives location fixes for LinquetsDisplayActivity and throttles them. A fix is acted on only
 * if it is more than 5000 ms newer than the stored one; it then becomes lastLocation, the bubble
 * is hidden, and handleLocationChange runs. The first fix only seeds lastLocation, because its
 * time difference to itself is zero. Provider and status callbacks are ignored.
 */
package com.melvobex.linquet.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

public final class LocationUpdateListener implements LocationListener {
    final LinquetsDisplayActivity activity;

    public LocationUpdateListener(LinquetsDisplayActivity linquetdisplayactivity) {
        activity = linquetdisplayactivity;
    }

    @Override
    public final void onLocationChanged(Location location) {
        location.getLatitude();
        location.getLongitude();
        if (LinquetsDisplayActivity.lastLocation == null) {
            boolean flag = LinquetsDisplayActivity.dummyFlag;
            LinquetsDisplayActivity.lastLocation = location;
        }
        // Times come from Location.getTime in milliseconds. With a stored fix at 0 ms, a fix at
        // 4000 ms is dropped and one at 6000 ms replaces it. lastLocation is static, so every
        // instance shares this throttle.
        if (location.getTime() - LinquetsDisplayActivity.lastLocation.getTime() <= 5000L)
            return;
        LinquetsDisplayActivity.lastLocation = location;
        boolean flag1 = LinquetsDisplayActivity.dummyFlag;
        if (activity.popupView != null)
            activity.popupView.setVisibility(View.GONE);
        LinquetsDisplayActivity.handleLocationChange(activity);
    }

    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
