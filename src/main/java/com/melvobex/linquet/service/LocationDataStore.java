/*
 * Stores tags, hot points and GPS fixes in the "linquet" database through LinquetDatabase. Every
 * method opens the database with its table's create-if-missing statement, performs one row
 * operation through a static LinquetDatabase call, then closes it, so that call must stay between
 * open and close. All methods are static synchronized on this class, so they never run at the same
 * time on different threads. Fixes come in through saveGpsLocation, which also prunes week-old
 * fixes for the same MAC, and go out through getLatestLocation or getLatestUnpostedLocation, with
 * markLocationPosted flagging a fix as sent.
 */
package com.melvobex.linquet.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melvobex.linquet.model.GpsLocation;
import com.melvobex.linquet.model.HotPoint;
import com.melvobex.linquet.model.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each table's create statement is repeated word for word in every method that touches that table;
 * keep all copies identical, because whichever runs first on a fresh database defines the table,
 * and later edits to the text do not alter an existing table.
 */
public final class LocationDataStore {
    /**
     * Inserts the fix, then deletes older entries for this fix's MAC; the prune runs even when the
     * insert returned -1, and the value returned is always the insert's result.
     */
    public static synchronized long saveGpsLocation(Context context, GpsLocation gpsLocation) {
        long id = insertGpsLocation(context, gpsLocation);
        //time stamp shift and then minus a week to calculate which time is a week ago
        TimeZone tz = TimeZone.getDefault();

        long dateLongValue = Calendar.getInstance().getTimeInMillis();
        // Subtracts the default zone's raw offset, which leaves out daylight saving, and 604800000
        // ms; 7*24*60*60*1000 fits in an int, so nothing overflows. Example: now 1000000000000
        // with offset +3600000 gives 1000000000000 - 3600000 - 604800000 = 999391600000.
        dateLongValue = dateLongValue - tz.getRawOffset() - (7 * (24 * 60 * 60 * 1000));
        // Falls back to "0" when the cutoff comes out zero or negative, which happens only if the
        // clock reads less than a week plus the offset past the epoch.
        String selectedDateLongStr = "0";
        if (dateLongValue > 0) {
            selectedDateLongStr = String.valueOf(dateLongValue);
        }
        // remove old locations, so we only keep location for a week
        deleteOldLocations(context, gpsLocation.getDevicemacaddress(), selectedDateLongStr);
        return id;
    }
    
    /**
     * Stores a new hot point and returns the row id from LinquetDatabase.insertRow, or -1 when the
     * database could not be opened; the id is not written back into the HotPoint object.
     */
    public static synchronized long insertHotPoint(Context context,
            HotPoint hotpoint) {
        long res = -1;
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists HotPoint (_id integer primary key autoincrement, point_name text not null,point_longitude text not null,point_latitude text not null, point_altitude text not null, point_accuracy text not null, point_radius text not null,point_address test not null,point_attribute integer not null,point_iconname text,point_notification text,point_status integer not null);");
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("point_longitude",
                    hotpoint.getPointLongitude());
            initialValues.put("point_latitude", 
                    hotpoint.getPointLatitude());
            initialValues.put("point_altitude",
                    hotpoint.getPointAltitude());
            initialValues.put("point_accuracy", 
                    hotpoint.getPointAccuracy());        
            initialValues.put("point_name", 
                    hotpoint.getPointName());
            initialValues.put("point_radius", 
                    hotpoint.getPointRadius());
            initialValues.put("point_iconname", 
                    hotpoint.getPointIconName());
            initialValues.put("point_notification", 
                    hotpoint.getPointNotification());
            initialValues.put("point_status", 
                    hotpoint.getPointStatus());
            initialValues.put("point_address", 
                    hotpoint.getPointAddress());
            initialValues.put("point_attribute", 
                    hotpoint.getPointAttribute());
            res = LinquetDatabase.insertRow("HotPoint", initialValues);
            db.close();
        }
        return res;
    }

    /**
     * Inserts a tag row and returns its new id, or -1 if open fails; the id is not set on the Tag,
     * so set it or reload the tag through getAllTags before calling updateTag or deleteTag, which
     * both key on tag.getId().
     */
    public static synchronized long insertTag(Context context, Tag tag) {
        long res = -1;
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists tag (_id integer primary key autoincrement, tag_mac text not null, tag_name text not null, tag_type integer not null, tag_type_name text not null, tag_ringtone text not null, tag_stream integer not null, tag_vibrate integer not null, tag_mode integer not null, tag_alarm integer not null, tag_lastupdated bigint not null);");
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("tag_mac", tag.getMac());
            initialValues.put("tag_name", tag.getName());        
            initialValues.put("tag_type", tag.getType());         
            // The icon name is stored in tag_type_name and the alarm mode in tag_mode; getAllTags
            // reads them back into setIconName and setAlarmMode.
            initialValues.put("tag_type_name", tag.getIconName());
            initialValues.put("tag_ringtone", tag.getRingtone());
            initialValues.put("tag_stream", tag.getStreamType());
            initialValues.put("tag_alarm", tag.getAlarm());  
            initialValues.put("tag_vibrate", tag.getVibrate());
            initialValues.put("tag_mode", tag.getAlarmMode());
            // tag_lastupdated always gets the insert time in milliseconds, not any value held by
            // the Tag.
            initialValues.put("tag_lastupdated", new Date().getTime());
            res = LinquetDatabase.insertRow("tag", initialValues);
            db.close();
        }
        return res;
    }

    /**
     * Returns the newest fix for deviceId that has not been flagged as posted, or null when none
     * of the rows the query returns qualifies.
     */
    public static synchronized GpsLocation getLatestUnpostedLocation(Context context, long deviceId) {
        GpsLocation res = new GpsLocation();
        String[] fields = new String[] { "_id",
                "device_id",
                "gps_longitude",
                "gps_latitude",
                "gps_altitude",
                "gps_accuracy",
                "gps_bearing",
                "gps_speed",
                "gps_provider", 
                "fix_time",
                "macaddress",
                "gps_timeZone",
                "isPost"};
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists gps_location (_id integer primary key autoincrement, device_id integer not null, gps_longitude text not null,gps_latitude text not null, gps_altitude text not null, gps_accuracy text not null, gps_bearing text not null, gps_speed text not null,gps_provider text not null,fix_time text not null,gps_timeZone text not null,macaddress text not null,isPost integer DEFAULT null);");
        if (db != null) {
            // Rows are asked for by fix_time descending; fix_time is a text column, so SQLite
            // orders it as strings, which matches time order only while all stored values share
            // one format and length.
            Cursor cur = LinquetDatabase.queryDistinctFirst("gps_location",
                    fields, "device_id", deviceId,
                    "fix_time DESC", "2");
            int idxId = cur.getColumnIndex("_id");
            int idxDeviceId = cur.getColumnIndex("device_id");
            int idxLong = cur.getColumnIndex("gps_longitude");
            int idxLat = cur.getColumnIndex("gps_latitude");
            int idxAlt = cur.getColumnIndex("gps_altitude");
            int idxAcc = cur.getColumnIndex("gps_accuracy");
            int idxBear = cur.getColumnIndex("gps_bearing");
            int idxSpeed = cur.getColumnIndex("gps_speed");
            int idxProvider = cur.getColumnIndex("gps_provider");
            int idxTime = cur.getColumnIndex("fix_time");
            int idxTimezone = cur.getColumnIndex("gps_timeZone");
            int idxIsPost = cur.getColumnIndex("isPost");

            if (cur != null) {
                if (cur.moveToFirst()) {
                    // Only the rows this cursor returns are scanned; if every one is posted, res
                    // keeps no id and null comes back even if older unposted fixes exist past
                    // them.
                    int size = cur.getCount();
                    for (int i = 0; i < size; i++) {    
                        // insertGpsLocation never sets isPost, so new rows hold NULL, which getInt
                        // on an SQLite cursor reads as 0; only markLocationPosted writes 1, so
                        // fresh fixes count as unposted.
                        int isPost = cur.getInt(idxIsPost);
                        if (isPost == 0) {
                            // the one that has not be posted to server yet.
                            int id = cur.getInt(idxId);
                            int deviceIdd = cur.getInt(idxDeviceId);
                            String longitude = cur.getString(idxLong);
                            String lat = cur.getString(idxLat);
                            String alt = cur.getString(idxAlt); 
                            String acc = cur.getString(idxAcc);
                            String bear = cur.getString(idxBear);
                            String speed = cur.getString(idxSpeed);
                            String time = cur.getString(idxTime);
                            String timezone = cur.getString(idxTimezone);
                            String provider = cur.getString(idxProvider);
                            res.setId(id);
                            res.setDeviceId(deviceIdd);
                            res.setGpsLongitude(longitude);
                            res.setGpsLatitude(lat);
                            res.setGpsAltitude(alt);
                            res.setGpsAccuracy(acc);
                            res.setGpsBearing(bear);
                            res.setGpsSpeed(speed);
                            res.setGpsProvider(provider);
                            res.setFixTime(time);
                            res.setTimezone(timezone);                            
                            // Rows come newest first: the first unposted one is the latest.
                            break;
                        }
                        // Reached only for posted rows; the loop runs at most getCount times, so
                        // it cannot step past the last row.
                        cur.moveToNext();
                    }
                }
                cur.close();
            }
            db.close();
        }
        // A copied row always has a positive _id, since SQLite autoincrement starts at 1; an id of
        // zero or below gives null, which callers must check for.
        return (res.getId() <= 0) ? null : res;
    }
    
    /**
     * Returns every tag as a new raw List of Tag objects in the order the cursor yields them; the
     * list is empty when the table has no rows.
     */
    public static synchronized List getAllTags(Context context) {
        List res = new ArrayList();
        String[] fields = new String[] { "_id","tag_mac","tag_name","tag_type",
                "tag_type_name","tag_ringtone","tag_stream","tag_vibrate",
                "tag_alarm","tag_mode","tag_lastupdated"}; 
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists tag (_id integer primary key autoincrement, tag_mac text not null, tag_name text not null, tag_type integer not null, tag_type_name text not null, tag_ringtone text not null, tag_stream integer not null, tag_vibrate integer not null, tag_mode integer not null, tag_alarm integer not null, tag_lastupdated bigint not null);");
        if (db != null) {
            Cursor cur = LinquetDatabase.queryRows("tag", fields, "tag_name");
            int idxId = cur.getColumnIndex("_id");
            int idxMac = cur.getColumnIndex("tag_mac");
            int idxName = cur.getColumnIndex("tag_name");
            int idxType = cur.getColumnIndex("tag_type");
            int idxTypeName = cur.getColumnIndex("tag_type_name");
            int idxRingtone = cur.getColumnIndex("tag_ringtone");
            int idxSteamType = cur.getColumnIndex("tag_stream");
            int idxAlarm = cur.getColumnIndex("tag_alarm");
            // idxRetries indexes tag_vibrate and idxSignalLevel indexes tag_mode; the loop passes
            // their values to setVibrate and setAlarmMode.
            int idxRetries = cur.getColumnIndex("tag_vibrate");
            int idxSignalLevel = cur.getColumnIndex("tag_mode");
            int idxUpdateTime = cur.getColumnIndex("tag_lastupdated");
            // The count check sends an empty table straight to closing the cursor, leaving the
            // list empty.
            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    int size = cur.getCount();
                    for (int i = 0; i < size; i++) {
                        int tagId = cur.getInt(idxId);
                        String macAddr = cur.getString(idxMac);
                        String tagName = cur.getString(idxName);
                        int type = cur.getInt(idxType);
                        String typeName = cur.getString(idxTypeName);
                        String ringtone = cur.getString(idxRingtone);
                        int steamType = cur.getInt(idxSteamType);
                        int alarm = cur.getInt(idxAlarm);
                        int retries = cur.getInt(idxRetries);
                        int signalLevel = cur.getInt(idxSignalLevel);
                        // Read as long to hold the millisecond time written by insertTag and
                        // updateTag.
                        long lastUpdated = cur.getLong(idxUpdateTime);
                        Tag tag = new Tag();
                        tag.setId(tagId);
                        tag.setMac(macAddr);
                        tag.setName(tagName);
                        tag.setType(type);
                        tag.setIconName(typeName);
                        tag.setRingtone(ringtone);
                        tag.setStreamType(steamType);
                        tag.setAlarm(alarm);
                        tag.setVibrate(retries);
                        tag.setAlarmMode(signalLevel);
                        tag.setLastUpdated(lastUpdated);
                        res.add(tag);
                        cur.moveToNext();
                    }
                }
            }
            cur.close();
        }
        db.close();
        return res;
    }

    /**
     * Removes hot points through LinquetDatabase.deleteByPointAddress with the given address
     * string; if the database cannot be opened, nothing is deleted and no error is raised.
     */
    public static synchronized void deleteHotPoint(Context context,
            String pointAddress) {

        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists HotPoint (_id integer primary key autoincrement, point_name text not null,point_longitude text not null,point_latitude text not null, point_altitude text not null, point_accuracy text not null, point_radius text not null,point_address test not null,point_attribute integer not null,point_iconname text,point_notification text,point_status integer not null);");
        if (db != null) {
            LinquetDatabase.deleteByPointAddress("HotPoint", pointAddress);
            db.close();
        }
    }
    
    /**
     * Called only by saveGpsLocation; the cutoff string it computed and the fix's MAC are both
     * passed on to deleteLocationsByMacBefore, cutoff first.
     */
    private static synchronized void deleteOldLocations(Context context, String macaddress, String beforeDate) {
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists gps_location (_id integer primary key autoincrement, device_id integer not null, gps_longitude text not null,gps_latitude text not null, gps_altitude text not null, gps_accuracy text not null, gps_bearing text not null, gps_speed text not null,gps_provider text not null,fix_time text not null,gps_timeZone text not null,macaddress text not null,isPost integer DEFAULT null);");
        if (db != null) {
            LinquetDatabase.deleteLocationsByMacBefore(beforeDate, macaddress);
            db.close();
        }
    }
    
    /**
     * Returns -1 without inserting when the fix has no longitude; the database is closed on both
     * branches, so every open is matched by a close.
     */
    private static synchronized long insertGpsLocation(Context context,
            GpsLocation gpsLocation) {
        long res = -1;
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists gps_location (_id integer primary key autoincrement, device_id integer not null, gps_longitude text not null,gps_latitude text not null, gps_altitude text not null, gps_accuracy text not null, gps_bearing text not null, gps_speed text not null,gps_provider text not null,fix_time text not null,gps_timeZone text not null,macaddress text not null,isPost integer DEFAULT null);");
        if (db != null && gpsLocation.getGpsLongitude() != null) {
            ContentValues initialValues = new ContentValues();
            // isPost is left out so it stays NULL and readers treat the row as unposted, and _id
            // is assigned by autoincrement.
            initialValues.put("device_id",
                    gpsLocation.getDeviceId());
            initialValues.put("gps_longitude", 
                    gpsLocation.getGpsLongitude());
            initialValues.put("gps_latitude",
                    gpsLocation.getGpsLatitude());
            initialValues.put("gps_altitude", 
                    gpsLocation.getGpsAltitude());        
            initialValues.put("gps_accuracy", 
                    gpsLocation.getGpsAccuracy());        
            initialValues.put("gps_bearing", 
                    gpsLocation.getGpsBearing());
            initialValues.put("gps_speed", 
                    gpsLocation.getGpsSpeed());
            initialValues.put("gps_provider", 
                    gpsLocation.getGpsProvider());
            initialValues.put("fix_time", 
                    gpsLocation.getFixTime());
            initialValues.put("gps_timeZone", 
                    gpsLocation.getTimezone());
            initialValues.put("macaddress",
                    gpsLocation.getDevicemacaddress()); 
            res = LinquetDatabase.insertRow("gps_location", initialValues);
            db.close();
        } else if (db != null) {
            db.close();
        }
        return res;
    }
    
    /**
     * Returns the fix for deviceId that comes first by fix_time descending, posted or not, or null
     * when the query finds none.
     */
    public static synchronized GpsLocation getLatestLocation(Context context, long deviceId) {
        GpsLocation res = new GpsLocation();
        String[] fields = new String[] { "_id",
                "device_id",
                "gps_longitude",
                "gps_latitude",
                "gps_altitude",
                "gps_accuracy",
                "gps_bearing",
                "gps_speed",
                "gps_provider",
                "fix_time",
                "macaddress",
                "gps_timeZone",
                "isPost"};
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists gps_location (_id integer primary key autoincrement, device_id integer not null, gps_longitude text not null,gps_latitude text not null, gps_altitude text not null, gps_accuracy text not null, gps_bearing text not null, gps_speed text not null,gps_provider text not null,fix_time text not null,gps_timeZone text not null,macaddress text not null,isPost integer DEFAULT null);");
        if (db != null) {
            Cursor cur = LinquetDatabase.queryDistinctFirst("gps_location",
                    fields, "device_id", deviceId,
                    "fix_time DESC", "1");
            int idxId = cur.getColumnIndex("_id");
            int idxDeviceId = cur.getColumnIndex("device_id");
            int idxLong = cur.getColumnIndex("gps_longitude");
            int idxLat = cur.getColumnIndex("gps_latitude");
            int idxAlt = cur.getColumnIndex("gps_altitude");
            int idxAcc = cur.getColumnIndex("gps_accuracy");
            int idxBear = cur.getColumnIndex("gps_bearing");
            int idxSpeed = cur.getColumnIndex("gps_speed");
            int idxProvider = cur.getColumnIndex("gps_provider");
            int idxTime = cur.getColumnIndex("fix_time");
            int idxTimezone = cur.getColumnIndex("gps_timeZone");
            cur.getColumnIndex("isPost");

            if (cur != null) {
                if (cur.moveToFirst()) {
                    int size = cur.getCount();
                    // Every row the cursor yields overwrites res, so when several come back the
                    // last one in cursor order is the one returned.
                    for (int i = 0; i < size; i++) {
                        int id = cur.getInt(idxId);
                        int deviceIdd = cur.getInt(idxDeviceId);
                        String longitude = cur.getString(idxLong);
                        String lat = cur.getString(idxLat);
                        String alt = cur.getString(idxAlt); 
                        String acc = cur.getString(idxAcc);
                        String bear = cur.getString(idxBear);
                        String speed = cur.getString(idxSpeed);
                        String time = cur.getString(idxTime); 
                        String timezone = cur.getString(idxTimezone); 
                        String provider = cur.getString(idxProvider);
                        res.setId(id);
                        res.setDeviceId(deviceIdd);
                        res.setGpsLongitude(longitude);
                        res.setGpsLatitude(lat);
                        res.setGpsAltitude(alt);
                        res.setGpsAccuracy(acc);
                        res.setGpsBearing(bear);
                        res.setGpsSpeed(speed);
                        res.setGpsProvider(provider);
                        res.setFixTime(time);
                        res.setTimezone(timezone);
                        cur.moveToNext();
                    }
                }
                cur.close();
            }
            db.close();
        }
        // The same null rule as getLatestUnpostedLocation applies: an id of zero or below means no
        // row was copied.
        return (res.getId() <= 0) ? null : res;
    }
    
    /**
     * Returns all hot points as a new raw List; only id, name, coordinates, icon name, radius,
     * status, address and attribute are loaded, so altitude, accuracy and notification stay unset
     * on the returned objects.
     */
    public static synchronized List getAllHotPoints(Context context) {
        List res = new ArrayList();
        String[] fields = new String[] { "_id",
                "point_longitude",
                "point_latitude",
                "point_iconname",
                "point_name",
                "point_radius",
                "point_status",
                "point_address",
                "point_attribute"};
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists HotPoint (_id integer primary key autoincrement, point_name text not null,point_longitude text not null,point_latitude text not null, point_altitude text not null, point_accuracy text not null, point_radius text not null,point_address test not null,point_attribute integer not null,point_iconname text,point_notification text,point_status integer not null);");
        if (db != null) {
            Cursor cur = LinquetDatabase.queryRows("HotPoint", fields, "_id");
            int idxId = cur.getColumnIndex("_id");
            int idxName = cur.getColumnIndex("point_name");
            int idxLong = cur.getColumnIndex("point_longitude");
            int idxLat = cur.getColumnIndex("point_latitude");
            int idxIconName = cur.getColumnIndex("point_iconname");
            int idxRadius = cur.getColumnIndex("point_radius");
            int idxStatus = cur.getColumnIndex("point_status");
            int idxAddress = cur.getColumnIndex("point_address");
            int idxAttribute = cur.getColumnIndex("point_attribute");
            // An empty table skips the loop and just closes the cursor, giving an empty list.
            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    int size = cur.getCount();
                    for (int i = 0; i < size; i++) {
                        int id = cur.getInt(idxId);
                        String pointName = cur.getString(idxName);
                        String longitude = cur.getString(idxLong);
                        String lat = cur.getString(idxLat);
                        String IconName = cur.getString(idxIconName); 
                        String Radius = cur.getString(idxRadius);
                        String Address = cur.getString(idxAddress);
                        int pointAttribute = cur.getInt(idxAttribute);
                        int status = cur.getInt(idxStatus);
                        HotPoint point = new HotPoint();
                        point.setId(id);
                        point.setPointName(pointName);
                        point.setPointLongitude(longitude);
                        point.setPointLatitude(lat);
                        point.setPointRadius(Radius);
                        point.setPointIconName(IconName);
                        point.setPointStatus(status);
                        point.setPointAttribute(pointAttribute);
                        point.setPointAddress(Address);
                        res.add(point);
                        cur.moveToNext();
                    }
                }
            }
            cur.close();
        }
        db.close();
        return res;
    }
    
    /**
     * Rewrites every tag column of the row whose _id equals tag.getId() and stamps tag_lastupdated
     * with the current time; the Tag object's own lastUpdated is not changed here.
     */
    public static synchronized void updateTag(Context context, Tag tag) {
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists tag (_id integer primary key autoincrement, tag_mac text not null, tag_name text not null, tag_type integer not null, tag_type_name text not null, tag_ringtone text not null, tag_stream integer not null, tag_vibrate integer not null, tag_mode integer not null, tag_alarm integer not null, tag_lastupdated bigint not null);");
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("tag_mac", tag.getMac());
            initialValues.put("tag_name", tag.getName());        
            initialValues.put("tag_type", tag.getType());         
            initialValues.put("tag_type_name", tag.getIconName());
            initialValues.put("tag_ringtone", tag.getRingtone());
            initialValues.put("tag_stream", tag.getStreamType());
            initialValues.put("tag_alarm", tag.getAlarm());  
            initialValues.put("tag_vibrate", tag.getVibrate());
            initialValues.put("tag_mode", tag.getAlarmMode());
            initialValues.put("tag_lastupdated", new Date().getTime());
            LinquetDatabase.updateById("tag", tag.getId(), initialValues);
            db.close();
        }
    }

    /**
     * Sets isPost to 1 on the row with this id, so getLatestUnpostedLocation skips that fix from
     * then on.
     */
    public static synchronized void markLocationPosted(Context context, long locationId) {
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists gps_location (_id integer primary key autoincrement, device_id integer not null, gps_longitude text not null,gps_latitude text not null, gps_altitude text not null, gps_accuracy text not null, gps_bearing text not null, gps_speed text not null,gps_provider text not null,fix_time text not null,gps_timeZone text not null,macaddress text not null,isPost integer DEFAULT null);");
        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("isPost", 1);
            LinquetDatabase.updateById("gps_location", locationId, initialValues);
            db.close();
        }
    }
    
    /**
     * Deletes the row whose _id equals tag.getId(); a Tag just passed to insertTag has no id set
     * by this class, so use one loaded through getAllTags.
     */
    public static synchronized void deleteTag(Context context, Tag tag) {
        LinquetDatabase db = LinquetDatabase.open(context, "linquet",
                "create table if not exists tag (_id integer primary key autoincrement, tag_mac text not null, tag_name text not null, tag_type integer not null, tag_type_name text not null, tag_ringtone text not null, tag_stream integer not null, tag_vibrate integer not null, tag_mode integer not null, tag_alarm integer not null, tag_lastupdated bigint not null);");
        if (db != null) {
            LinquetDatabase.deleteById("tag", tag.getId());
            db.close();
        }
    }    
}
