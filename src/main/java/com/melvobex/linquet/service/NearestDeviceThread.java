/*
 * Picks the saved hot point nearest the current position and stores it in
 * CoreService.lastSavedPoint. It then registers a location proximity alert around that point which
 * fires the CoreService.proximityAlertAction broadcast. After a 10 s wait it broadcasts the
 * network provider action. When hotPointMap is null or empty, any previously stored lastSavedPoint
 * is used instead. With neither, the thread does nothing.
 */
package com.melvobex.linquet.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvobex.linquet.model.HotPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class NearestDeviceThread extends Thread
{
    /**
     * The current context of this thread.
     */
    private final Context context;

    /**
     * Constructor for NearestDeviceThread class.
     *
     * @param context
     *     the device's current context.
     */
    NearestDeviceThread(final Context context)
    {
        super();
        this.context = context;
    }

    /**
     * Picks the closest saved hot point and registers a proximity alert
     * for it.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        if (CoreService.hotPointMap != null
            && CoreService.hotPointMap.size() > 0)
        {
            // The map values are copied into a list because Collections.sort needs a List.
            List<HotPoint> hotPoints = new ArrayList<HotPoint>();

            Collection<HotPoint> devices = (Collection<HotPoint>) CoreService.hotPointMap.values();
            for (HotPoint hotPoint : devices)
            {
                double distance = hotPoint.getDistanceToCurrent();

                hotPoints.add(hotPoint);
            }

            // Ascending order puts the nearest point at index 0. For example, distances 300, 120
            // and 50 sort to 50, 120, 300.
            Collections.sort(
                hotPoints,
                new DistanceComparator(this)
            );

            // The list cannot be empty here, since it holds every value of a map whose size was
            // checked above zero.
            CoreService.lastSavedPoint = hotPoints.get(0);

            devices = null;
            for (HotPoint current : hotPoints)
            {
                current = null;
            }

            hotPoints = null;
        }

        if (CoreService.lastSavedPoint != null)
        {
            // Coordinates and radius are stored as strings. A non-numeric value throws
            // NumberFormatException, which is not caught, and the thread ends before the alert is
            // registered.
            double hotPointLatitude = Double.parseDouble(
                CoreService.lastSavedPoint.getPointLatitude()
            );

            double hotPointLongitude = Double.parseDouble(
                CoreService.lastSavedPoint.getPointLongitude()
            );

            float hotPointRadius = Float.parseFloat(
                CoreService.lastSavedPoint.getPointRadius()
            );

            final Intent proxIntent = new Intent(CoreService.proximityAlertAction);

            CoreService.proximityIntent = PendingIntent.getBroadcast(
                context, -1, proxIntent, 0
            );

            // The radius is in metres. The fourth argument is the expiration in milliseconds, so
            // the alert lapses after 5 s.
            CoreService.locationManager.addProximityAlert(
                hotPointLatitude,
                hotPointLongitude,
                hotPointRadius,
                5000,
                CoreService.proximityIntent
            );

            // An interrupt during the wait skips the network provider broadcast.
            try
            {
                Thread.sleep(10000);

                final Intent locateIntent
                    = new Intent();
                locateIntent.setAction(CoreService.networkProviderAction);
                context.sendBroadcast(locateIntent);
            }
            catch (final InterruptedException iex)
            {
                // Do Nothing.
            }
        }
    }
}
