/*
 * Finishes the direction options screen with RESULT_OK and an intent whose action names the chosen
 * travel mode. The mode comes from the static DirectionOptionsActivity.travelMode that the
 * walking, driving and bicycling listeners set.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class DirectionConfirmClickListener implements View.OnClickListener {
    final DirectionOptionsActivity activity;

    DirectionConfirmClickListener(DirectionOptionsActivity directionoptionsactivity) {
        activity = directionoptionsactivity;
    }

    @Override
    public final void onClick(View view) {
        // The mapping is 0 to Walking, 1 to Driving and 2 to Bicycling. Any other value sets no
        // result before finish.
        switch (DirectionOptionsActivity.travelMode) {
            case 0:
                activity.setResult(Activity.RESULT_OK, (new Intent()).setAction("Walking"));
                break;

            case 1:
                activity.setResult(Activity.RESULT_OK, (new Intent()).setAction("Driving"));
                break;

            case 2:
                activity.setResult(Activity.RESULT_OK, (new Intent()).setAction("Bicycling"));
                break;
        }
        activity.finish();
    }
}
