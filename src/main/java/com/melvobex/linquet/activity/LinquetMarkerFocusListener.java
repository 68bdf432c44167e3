/*
 * Shows the info bubble for whichever map marker gains focus. The shared popupView is hidden
 * first, then moved to the marker's point using the offsets LinquetOverlay derived from the marker
 * drawable. It is filled with the item's title and snippet, gets a fresh
 * BubbleButtonClickListener, and is shown while the map animates to the marker. When focus clears,
 * the item is null and the bubble stays hidden.
 */
package com.melvobex.linquet.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvobex.linquet.R;

final class LinquetMarkerFocusListener implements ItemizedOverlay.OnFocusChangeListener {
    final LinquetsDisplayActivity activity;

    LinquetMarkerFocusListener(LinquetsDisplayActivity linquetdisplayactivity) {
        activity = linquetdisplayactivity;
    }

    public final void onFocusChanged(ItemizedOverlay itemizedoverlay, OverlayItem overlayitem) {
        if (activity.popupView != null)
            activity.popupView.setVisibility(View.GONE);
        if (overlayitem != null) {
            String s = overlayitem.getTitle();
            // popupView is used here without the null check above, so it must exist whenever an
            // item gains focus.
            MapView.LayoutParams layoutparams = (MapView.LayoutParams) activity.popupView.getLayoutParams();
            // offsetX is the drawable's horizontal centre and offsetY is minus its height, which
            // places the bubble above the marker image.
            layoutparams.x = activity.offsetX;
            layoutparams.y = activity.offsetY;
            layoutparams.point = overlayitem.getPoint();
            ((TextView) activity.popupView.findViewById(R.id.map_bubbleTitle)).setText(overlayitem.getTitle());
            TextView textview = (TextView) activity.popupView.findViewById(R.id.map_bubbleText);
            TextView textview1 = (TextView) activity.popupView.findViewById(R.id.map_tagaddress);
            // With no snippet, the text line is hidden and the address label keeps its earlier
            // text, which BubbleButtonClickListener then uses to look up the tag.
            if (overlayitem.getSnippet() == null || overlayitem.getSnippet().length() == 0) {
                textview.setVisibility(View.GONE);
            } else {
                textview.setVisibility(View.VISIBLE);
                textview.setText(overlayitem.getSnippet());
                textview1.setText(overlayitem.getSnippet());
            }
            ((LinearLayout) activity.popupView.findViewById(R.id.map_bubblebtn)).setOnClickListener(new BubbleButtonClickListener(this, s, textview1, overlayitem));
            activity.mapView.updateViewLayout(activity.popupView, layoutparams);
            activity.popupView.setVisibility(View.VISIBLE);
            activity.mapController.animateTo(overlayitem.getPoint());
        }
    }
}
