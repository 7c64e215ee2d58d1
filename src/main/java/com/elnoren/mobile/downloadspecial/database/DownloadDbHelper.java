/*
 * Holds the single SQLiteOpenHelper for the "download.db" file at version 1, which stays empty at
 * creation and upgrade. init must run before either getter, or the getters fail on a null helper.
 * Calling init again replaces the helper.
 */
package com.elnoren.mobile.downloadspecial.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The downloads database, opened by the Application; each DAO creates its own tables in it. */
public final class DownloadDbHelper {
    private static SQLiteOpenHelper helper;

    private DownloadDbHelper() {
    }

    public static synchronized void init(Context context) {
        // The application context is used so the helper never keeps an activity alive.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }
}
