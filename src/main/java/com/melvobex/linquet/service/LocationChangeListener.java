/*
 * Reacts to location fixes from Android's location service. On each fix it asks CoreService to
 * update the phone's tag location. While a user name is saved, it also starts a
 * HotpointDistanceThread at most once every 20 s. It saves the current position for each tag that
 * has no worker and was updated in the last 5 s. It also holds the static distance helpers that
 * HotpointDistanceThread uses.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;

import java.util.Collection;

/**
 * <p>收集GPS定位的变更</p>
 */
public final class LocationChangeListener implements LocationListener {

    Context context;
    static boolean debug = false;
    /**
     * Static, so the 20 s spacing is shared by every listener; it starts at 0, so the first fix
     * always starts a distance check.
     */
    private static long lastDistanceCheck;

    public LocationChangeListener(Context context) {
        this.context = context;
    }

    /**
     * <p>把双精度浮点数转换为一位小数的双精度浮点数</p>
     *
     * @param num 输入数
     * @return 转换后的数
     */
    static double roundDistance(double num) {// 基数
        // Rounds to one decimal: 12.345 becomes 123.45, Math.round gives 123, and dividing by 10
        // gives 12.3.
        double d = Math.pow(10, 1);
        return Math.round(num * d) / d;
    }

    /**
     * <p>使用Haversine 公式近似地计算经纬度表示的2点之间的距离</p>
     *
     * @param currentLat currentLng current location, hotlat hotlng the spot's location
     * @return 点与点之间的米距离（保留一位小数）
     */
    static double calculateDistance(double currentLat, double currentLng, double hotlat, double hotlng) {
        double radLat1 = toRadians(currentLat);
        double radLat2 = toRadians(hotlat);
        double radLng1 = toRadians(currentLng);
        double radLng2 = toRadians(hotlng);
        // Haversine formula with an Earth radius of 6378.137 km, so this value is in kilometres.
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((radLat1 - radLat2) / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin((radLng1 - radLng2) / 2), 2))) * 6378.137;
        // Turns kilometres into metres with one decimal: 1.23456 km gives 12345.6, which rounds to
        // 12346 and becomes 1234.6 m.
        distance = Math.round(distance * 10000) / 10d;

        if (debug) {
            new StringBuilder("Calculate distance with method 1:").append(distance).toString();

        }
        return distance;
    }

    /**
     * <p>转换为弧度</p>
     *
     * @param degrees 度
     * @return 弧度
     */
    static double toRadians(double degrees) {
        return Math.PI * degrees / 180;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs on every fix, logged in or not, passing the sending flag from CoreService.
        CoreService.updateTagLocation(context, AppPrefs.getPhoneMac(context), CoreService.isSendingEnabled());

        if (debug) {
            new StringBuilder(">>>System.currentTimeMillis()-disdanceTimeStamp:").append(
                    (System.currentTimeMillis() - lastDistanceCheck)).toString();
        }
        /** 如果手机已登录 */
        if (AppPrefs.hasUsername(context)) {
            // 每隔20秒计算一次位置差离
            if ((System.currentTimeMillis() - lastDistanceCheck) > 20000) {
                new HotpointDistanceThread(this, location).start();
                // The time is taken after the thread starts, so the next check comes at least 20 s
                // later even if this one is still running.
                lastDistanceCheck = System.currentTimeMillis();
            }
            Collection<Tag> dataCollection = CoreService.getTagValues(context);
            if (dataCollection.size() > 0) {
                for (Tag tagValue : dataCollection) {
                    if (tagValue != null && tagValue.getWorker() == null) {

                        // Tags whose last update is less than 5000 ms old get the current position
                        // saved; older tags and tags with a worker are left alone.
                        if (System.currentTimeMillis() - tagValue.getLastUpdated() < 5 * 1000) {
                            if (debug) {
                                new StringBuilder("Disconnection tag location is changed on ").append(tagValue.getMac()).toString();
                            }
                            CoreService.saveCurrentPosition(context, tagValue.getMac());
                        }
                    }
                }

                return;
            }

        }


    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.AVAILABLE) {
            if (debug) {

            }
        } else if (status == LocationProvider.OUT_OF_SERVICE) {
            if (debug) {

            }
        } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            if (debug) {

            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
