package com.melvobex.linquet.activity;

import android.view.View;

final class WalkingOptionClickListener implements View.OnClickListener {
    final DirectionOptionsActivity activity;

    WalkingOptionClickListener(DirectionOptionsActivity directionoptionsactivity) {
        activity = directionoptionsactivity;
    }

    @Override
    public final void onClick(View view) {
        // travelMode is static. The confirm listener maps 0 to the "Walking" action.
        DirectionOptionsActivity.travelMode = 0;
    }
}
