/*
 * Handles a tap on the map bubble's button. If the marker is the phone itself, or the tag has a
 * worker, it only shows a toast saying the item is close. Otherwise the marker's point becomes the
 * activity's destination, a Google Maps viewer is opened on it, and the display activity finishes.
 * The tag is looked up by the text of the label view passed in, not by the marker title.
 */
package com.melvobex.linquet.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.OverlayItem;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;

final class BubbleButtonClickListener implements View.OnClickListener {
    final LinquetMarkerFocusListener focusListener;
    private final TextView label;
    private final OverlayItem item;
    private final String title;

    BubbleButtonClickListener(LinquetMarkerFocusListener linquetmarkerfocuslistener, String title, TextView textview, OverlayItem overlayitem) {
        super();
        focusListener = linquetmarkerfocuslistener;
        this.title = title;
        label = textview;
        item = overlayitem;
    }

    @Override
    public final void onClick(View view) {
        // A title equal to LinquetsDisplayActivity.deviceLabel marks the phone's own marker.
        if (!title.equals(LinquetsDisplayActivity.deviceLabel)) {
            // The label text must name a tag that findTag resolves, because the result is
            // dereferenced directly.
            Tag tag = CoreService.findTag(label.getText().toString());
            // A non-null worker is treated here as the tag being near, so no route is offered.
            if (tag.getWorker() != null) {
                Toast.makeText(focusListener.activity, "This Linquet is close to you.", Toast.LENGTH_SHORT).show();
                return;
            } else {
                focusListener.activity.destination = item.getPoint();
                // The E6 integers are divided by 1e6 to give degrees. For example, 37422000 and
                // -122084000 become "37.422,-122.084".
                String coordinates = (new StringBuilder(String.valueOf(Double.toString((double) focusListener.activity.destination.getLatitudeE6() / 1000000D)))).append(",").append(Double.toString((double) focusListener.activity.destination.getLongitudeE6() / 1000000D)).toString();
                String name = tag.getName();
                try {
                    // The geo URI centres on 0,0 and puts the coordinates in q with the tag name
                    // in parentheses as the label, for example geo:0,0?q=37.422,-122.084(Keys).
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((new StringBuilder("geo:0,0?q=")).append(coordinates).append("(").append(name).append(")").toString()));
                    // The intent is pinned to the Maps activity. If startActivity throws, the
                    // catch returns before finish, and the display activity stays open.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    focusListener.activity.startActivity(intent);
                    focusListener.activity.finish();
                } catch (Exception exception) {
                    return;
                }
                return;
            }
        } else {
            Toast.makeText(focusListener.activity, "Your phone is close to you.", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
