package com.melvobex.linquet.activity;

import android.view.View;

final class BicyclingOptionClickListener implements View.OnClickListener {
    final DirectionOptionsActivity activity;

    BicyclingOptionClickListener(DirectionOptionsActivity directionoptionsactivity) {
        activity = directionoptionsactivity;
    }

    @Override
    public final void onClick(View view) {
        // travelMode is static. The confirm listener maps 2 to the "Bicycling" action.
        DirectionOptionsActivity.travelMode = 2;
    }
}
