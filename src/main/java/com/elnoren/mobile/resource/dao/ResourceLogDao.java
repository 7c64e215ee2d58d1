/*
 * Reads and rewrites the JSON snapshot kept for each opened resource in the table resource_log,
 * matching rows by uid, cataid and res_key. No insert is offered here, so update only changes rows
 * that already exist; when none matches, SQLite updates zero rows and nothing is stored.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.dao.LocalDbHelper;
import com.elnoren.mobile.resource.ui.ResourceLog;

/** The resources the user opened, each by uid, cataid and key. */
public class ResourceLogDao {
    private static final String WHERE = "uid = ? AND cataid = ? AND res_key = ?";
    private final LocalDbHelper db;

    private ResourceLogDao(LocalDbHelper db) {
        this.db = db;
    }

    public static ResourceLogDao getInstance(Context context) {
        return new ResourceLogDao(LocalDbHelper.get(context));
    }

    public ResourceLog getLog(String uid, String cataid, String key) {
        Cursor cursor = db.getReadableDatabase().query("resource_log", new String[]{"resource_json"}, WHERE,
                new String[]{uid, cataid, key}, null, null, null);
        try {
            // The log is built from the query's own keys plus the stored JSON; with no matching
            // row the method returns null.
            return cursor.moveToFirst() ? new ResourceLog(uid, cataid, key, cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public void update(ResourceLog log) {
        ContentValues values = new ContentValues();
        values.put("resource_json", log.getResourceJson());
        db.getWritableDatabase().update("resource_log", values, WHERE, new String[]{log.getUid(), log.getCataid(), log.getKey()});
    }
}
