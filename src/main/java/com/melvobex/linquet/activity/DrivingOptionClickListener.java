package com.melvobex.linquet.activity;

import android.view.View;

final class DrivingOptionClickListener implements View.OnClickListener {
    final DirectionOptionsActivity activity;

    DrivingOptionClickListener(DirectionOptionsActivity directionoptionsactivity) {
        activity = directionoptionsactivity;
    }

    @Override
    public final void onClick(View view) {
        // travelMode is static. The confirm listener maps 1 to the "Driving" action.
        DirectionOptionsActivity.travelMode = 1;
    }
}
