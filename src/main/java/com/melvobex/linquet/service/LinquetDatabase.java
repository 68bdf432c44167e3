/*
 * Keeps one open SQLite database in static fields and exposes static helpers to insert, update,
 * delete and query on it. open creates the helper at version 1, gets a writable database and runs
 * the caller's create-table SQL. onCreate and onUpgrade do nothing, so the schema comes only from
 * that SQL. open must run before any helper, and after close the helpers find a null database.
 */
package com.melvobex.linquet.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class LinquetDatabase extends SQLiteOpenHelper {
    private static LinquetDatabase instance = null;
    private static SQLiteDatabase database = null;

    private static boolean debug = false;

    private LinquetDatabase(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    /**
     * The id is joined into the where clause, so id 5 gives "_id=5"; the helper returns how many
     * rows were affected.
     */
    public static int deleteById(String table, long id) {
        return database.delete(table, "_id=" + id, null);
    }

    public static int updateById(String table, long id, ContentValues values) {
        return database.update(table, values, "_id=" + id, null);
    }

    public static int deleteLocationsByMacBefore(String recordNum, String mac) {
        int deleted = 0;
        if (recordNum != null && mac != null) {
            // Removes that MAC's rows whose fix_time is at or below recordNum, compared as bound
            // strings; a null argument deletes nothing and returns 0.
            deleted = database.delete("gps_location", "macaddress= ? AND fix_time<=?", new String[]{mac, recordNum});

        }

        if (debug) {
            new StringBuilder("clear expired location data, qty:").append(deleted).toString();
        }
        return deleted;
    }

    public static long insertRow(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    public static Cursor queryRows(String table, String[] columns, String orderBy) {
        return database.query(table, columns, null, null, null, null, orderBy);
    }

    public static Cursor queryDistinctFirst(String table, String[] columns, String column, long value, String orderBy, String limit) {
        // Distinct rows where column equals value, with the filter built by concatenation; the
        // cursor comes back on its first row, or past the end when nothing matched.
        Cursor c = database.query(true, table, columns, column + "=" + value, null, null, null, orderBy, limit);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    public static LinquetDatabase open(Context context, String dbName, String sqlforCreateTable) {
        // Each open closes and forgets any earlier handle, so only one database is open at a time,
        // even when the names differ.
        if (instance != null) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
            instance = null;
        }
        if (instance == null) {
            instance = new LinquetDatabase(context, dbName);
            try {
                if (database == null || !database.isOpen()) {
                    if (database != null && !database.isOpen()) {
                        database.close();
                    }
                    database = instance.getWritableDatabase();
                }
                // Runs on every open; an SQL error is caught and the instance is still returned
                // with the database open.
                database.execSQL(sqlforCreateTable);
                return instance;
            } catch (SQLiteException e) {
                return instance;
            } catch (SQLException e) {
            }
        }
        return instance;
    }


    public static int deleteByPointAddress(String table, String address) {
        return database.delete(table, "point_address= ?", new String[]{address});
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void close() {
        // Closing any instance clears the shared state, so the static helpers stop working until
        // the next open.
        if (instance != null) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
            instance = null;
        }
    }
}
