/*
 * Queue of failed reports, kept in a SQLite table of id, host and body. insertRecord adds a row,
 * getAllRecord reads every row oldest first, and deleteRecord removes one row by id. Each call
 * opens and closes its own helper, and the methods are synchronized on the single instance, so
 * they never overlap.
 */
package com.miririx.nkdatasdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miririx.nkdatasdk.entity.NKRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports that could not be posted, kept in SQLite until the server accepts them.
 */
public class NKDBUtil {
    private static final String TABLE = "request";
    private static NKDBUtil instance = null;

    public static synchronized NKDBUtil getInstance() {
        if (instance == null) {
            instance = new NKDBUtil();
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1; raising the version calls onUpgrade, which is empty, so schema
            // changes need code there.
            super(context, "nkdata.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT ids grow in insertion order, which is what lets getAllRecord sort by
            // id to return the oldest first.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, body TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public synchronized void insertRecord(Context context, String host, String body) {
        // The helper is opened for each call and closed by try-with-resources, so no connection
        // stays open between calls.
        try (Helper helper = new Helper(context)) {
            ContentValues values = new ContentValues();
            values.put("host", host);
            values.put("body", body);
            helper.getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public synchronized void deleteRecord(Context context, int id) {
        try (Helper helper = new Helper(context)) {
            // Deleting an id that no longer exists affects no rows and raises no error.
            helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public synchronized List<NKRequest> getAllRecord(Context context) {
        List<NKRequest> records = new ArrayList<>();
        // The cursor is declared after the helper, so it is closed first.
        try (Helper helper = new Helper(context);
             Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"id", "host", "body"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Columns are read by their position in the projection: 0 is id, 1 is host, 2 is
                // body.
                records.add(new NKRequest(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return records;
    }
}
