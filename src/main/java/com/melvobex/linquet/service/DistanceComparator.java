/*
 * Orders HotPoint objects by ascending getDistanceToCurrent(), so a sort puts the nearest point
 * first. Equal distances compare as 0.
 */
package com.melvobex.linquet.service;

import com.melvobex.linquet.model.HotPoint;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
final class DistanceComparator
    implements Comparator
{
    final NearestDeviceThread owner;

    DistanceComparator(final NearestDeviceThread owner)
    {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final int compare(final Object object1, final Object object2)
    {
        int result = 0;

        // Both arguments must be HotPoint instances; any other object throws ClassCastException.
        final HotPoint hotpoint1 = (HotPoint) object1;
        final HotPoint hotpoint2 = (HotPoint) object2;

        // Compare distance to the current position.
        if (hotpoint1.getDistanceToCurrent() > hotpoint2.getDistanceToCurrent())
        {
            result = 1;
        }
        else if (hotpoint1.getDistanceToCurrent() < hotpoint2.getDistanceToCurrent())
        {
            result = -1;
        }

        return result;
    }
}
