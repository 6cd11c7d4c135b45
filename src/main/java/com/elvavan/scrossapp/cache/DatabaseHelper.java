/*
 * Caches raw webservice responses in SQLite, one row per service name, and stores a notification
 * count per user id. saveWebserviceData and getWebserviceData form a write-then-read pair keyed by
 * the service name, so a screen can show its last stored response when offline. Notification
 * counts are inserted with saveNotificationCount, changed with updateNotificationCount and read
 * back as text by getNotificationCount. Both tables live in one database file, and a version bump
 * drops and recreates them.
 */
package com.elvavan.scrossapp.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Columns in order: id, webservice, data, timestamp; the schema does not make webservice
     * unique, and saveWebserviceData keeps one row per name by updating instead of inserting.
     */
    public static String CREATE_WEBSERVICE_TABLE = "CREATE TABLE "
            + "webservice_data(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "webservice TEXT, data TEXT, timestamp TEXT " + ")";
    /**
     * Columns in order: id, userid, count; getNotificationCount reads count by its index, 2.
     */
    public static String CREATE_NOTIFICATION_TABLE = "CREATE TABLE "
            + "notification_count(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "userid TEXT, count INTEGER " + ")";

    /**
     * Raising this makes onUpgrade drop both tables, discarding every cached response and count.
     */
    private static int DATABASE_VERSION = 2;

    // Database Name
    private static String DATABASE_NAME = "EventData.db";

    private static String WEBSERVICE_TABLE = "webservice_data";
    private static String NOTIFICATION_TABLE = "notification_count";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Returns the count of the last row the cursor yields for the user, as text, or an empty
     * string when the user has no row.
     */
    public String getNotificationCount(String userid) {
        String stringCount = "";
        List<String> itemList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE userid = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userid)});

        if (cursor.moveToFirst()) {
            do {
                stringCount = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stringCount;
    }

    public void clearWebserviceData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(WEBSERVICE_TABLE, null, null);
        db.close();
    }

    /**
     * Always inserts, so two calls for one user leave two rows; updateNotificationCount changes
     * existing rows instead.
     */
    public void saveNotificationCount(String userid, int count) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("count", count);
        // Inserting Row
        db.insert(NOTIFICATION_TABLE, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Works as an upsert: when a row for WS exists its data and timestamp are replaced, otherwise
     * a new row is added.
     */
    public void saveWebserviceData(String WS, String data, String timestamp) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String webservice = "";
        Cursor cursor = db.rawQuery("SELECT  webservice FROM " + WEBSERVICE_TABLE
                + " WHERE webservice=?", new String[]{WS});

        if (cursor.moveToFirst()) {
            do {
                webservice = cursor.getString(cursor.getColumnIndex("webservice"));
            } while (cursor.moveToNext());
        }
        cursor.close();

        values.put("webservice", WS);
        values.put("data", data);
        values.put("timestamp", timestamp);

        if (WS.equals(webservice)) {
            db.update(WEBSERVICE_TABLE, values, "webservice= ?", new String[]{WS});

        } else {
            db.insert(WEBSERVICE_TABLE, null, values);
        }

        db.close(); // Closing database connection
    }

    public int updateNotificationCount(String userid, int count) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("count", count);

        // Returns the number of rows changed, which is 0 when the user has no row yet.
        return db.update(NOTIFICATION_TABLE, values, "userid = ?", new String[]{String.valueOf(userid)});

    }

    /**
     * Returns the data of the last matching row, or an empty string when the service was never
     * saved.
     */
    public String getWebserviceData(String WS) {
        SQLiteDatabase db = this.getReadableDatabase();
        String data = "";
        Cursor cursor = db.rawQuery("SELECT  webservice,data FROM " + WEBSERVICE_TABLE
                + " WHERE webservice=?", new String[]{WS});
        if (cursor.moveToFirst()) {
            do {
                data = cursor.getString(cursor.getColumnIndex("data"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return data;

    }

    /**
     * Creating Tables *
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_WEBSERVICE_TABLE);
        db.execSQL(CREATE_NOTIFICATION_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + WEBSERVICE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);

        // Create tables again
        onCreate(db);
    }

}
