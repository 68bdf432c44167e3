/*
 * Calls DeviceListActivity.startScan on each click of the view it is set on. It holds no state of
 * its own.
 */
package com.melvobex.linquet.activity;

import android.view.View;

final class DeviceRescanClickListener implements View.OnClickListener {
    final DeviceListActivity activity;

    DeviceRescanClickListener(DeviceListActivity devicelistactivity) {
        activity = devicelistactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startScan();
    }
}
