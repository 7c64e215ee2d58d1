package com.elnoren.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: bookmarks, resources and their logs, subscribed apps. Rows keep their
 * bean as JSON ("data") beside the columns they are looked up by.
 */
public class LocalDbHelper extends SQLiteOpenHelper {
    private static LocalDbHelper instance;
    private final Context context;

    private LocalDbHelper(Context context) {
        super(context, "elnoren_local.db", null, 1);
        this.context = context;
    }

    /** The database of the given context's Application. */
    public static synchronized LocalDbHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocalDbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmark (id TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE resource (owner TEXT, cataid TEXT, res_key TEXT, res_order INTEGER, data TEXT,"
                + " PRIMARY KEY (owner, cataid, res_key))");
        db.execSQL("CREATE TABLE resource_log (uid TEXT, cataid TEXT, res_key TEXT, resource_json TEXT,"
                + " PRIMARY KEY (uid, cataid, res_key))");
        db.execSQL("CREATE TABLE subscribed_app (app_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE app_subscription (list_id TEXT, app_id TEXT, app_url TEXT, uid TEXT, fid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
