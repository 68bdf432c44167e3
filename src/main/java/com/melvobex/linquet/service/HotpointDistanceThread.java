/*
 * Recomputes, on its own thread, how far each stored hot point is from one given location and
 * writes the results back. It fetches the map from CoreService with the owner's context and parses
 * each point's string coordinates. It measures with LocationChangeListener.calculateDistance,
 * rounds with roundDistance, and puts the points in a new map keyed by id, which replaces the
 * stored one.
 */
package com.melvobex.linquet.service;

import android.location.Location;
import android.os.Looper;

import com.melvobex.linquet.model.HotPoint;

import java.util.HashMap;
import java.util.Map;

final class HotpointDistanceThread extends Thread {
    final LocationChangeListener owner;
    private final Location location;

    HotpointDistanceThread(LocationChangeListener owner, Location location) {
        super();
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void run() {
        double distance;
        super.run();
        Looper.prepare();
        if (LocationChangeListener.debug) {

        }
        // Rebuilt from scratch and written back only when the stored map is non-empty; if two
        // points share an id, only the last one is kept.
        Map<String, HotPoint> hMap = new HashMap<String, HotPoint>();
        try {
            Map<String, HotPoint> hpMap = CoreService.getHotPointMap(owner.context);
            if (hpMap != null && hpMap.size() > 0) {
                if (LocationChangeListener.debug) {
                    new StringBuilder("hpMap.size():").append(hpMap.size()).toString();
                }
                double currentLat = location.getLatitude();
                double currentLng = location.getLongitude();
                for (HotPoint hotPoint : hpMap.values()) {
                    // A coordinate string that does not parse throws out of run, since only
                    // InterruptedException is caught, and then no map is written back.
                    double hotlng = Double.parseDouble(hotPoint.getPointLongitude());
                    double hotlat = Double.parseDouble(hotPoint.getPointLatitude());
                    distance = LocationChangeListener.calculateDistance(currentLat, currentLng, hotlat, hotlng);

                    hotPoint.setDistanceToCurrent(LocationChangeListener.roundDistance(distance));

                    hMap.put(String.valueOf(hotPoint.getId()), hotPoint);
                    if (LocationChangeListener.debug) {
                        new StringBuilder(">>>hotpoint ID").append(String.valueOf(hotPoint.getId()))
                                .append(", distance with current loction: ").append(distance).toString();
                    }
                }
                CoreService.setHotPointMap(owner.context, hMap);
            }
            Thread.sleep(30);
        } catch (InterruptedException e) {
        }
    }
}
