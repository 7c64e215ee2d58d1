/*
 * Stores resources in the table "resource". The owner, cataid, res_key and res_order columns serve
 * lookups and sorting, and the data column holds the whole Resource as Gson JSON. Reads rebuild a
 * Resource from data alone, so every field saved, including unitId and cfid, comes back. Each
 * getInstance call wraps LocalDbHelper.get(context) in a new DAO.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.LocalDbHelper;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.common.GsonProvider;

import java.util.ArrayList;
import java.util.List;

/** The user's resources, each by owner (uid), cataid and key. */
public class ResourceDao {
    /**
     * The selection arguments must follow this order: uid, cataid, key.
     */
    private static final String WHERE = "owner = ? AND cataid = ? AND res_key = ?";
    private final LocalDbHelper db;

    private ResourceDao(LocalDbHelper db) {
        this.db = db;
    }

    public static ResourceDao getInstance(Context context) {
        return new ResourceDao(LocalDbHelper.get(context));
    }

    public boolean contains(String uid, String cataid, String key) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "resource", WHERE, new String[]{uid, cataid, key}) > 0;
    }

    /** An order above every stored one. */
    public int getNewOrder() {
        // On an empty table IFNULL turns the NULL maximum into 0, giving 1; with a highest
        // res_order of 7 it gives 8.
        return (int) DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT IFNULL(MAX(res_order), 0) + 1 FROM resource", null);
    }

    public void insert(Resource resource) {
        // SQLiteDatabase.insert returns -1 and adds no row when the insert breaks a table
        // constraint.
        db.getWritableDatabase().insert("resource", null, values(resource));
    }

    /** Stores the resource, replacing the stored one of the same owner, cataid and key. */
    public void save(Resource resource) {
        // With CONFLICT_REPLACE, SQLite deletes any row that would break a unique or primary-key
        // constraint before it inserts the new row.
        db.getWritableDatabase().insertWithOnConflict("resource", null, values(resource), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Resource get(String uid, String cataid, String key) {
        Cursor cursor = db.getReadableDatabase().query("resource", new String[]{"data"}, WHERE, new String[]{uid, cataid, key}, null, null, null);
        try {
            // Only the first matching row is read; no match gives null.
            return cursor.moveToFirst() ? GsonProvider.getGson().fromJson(cursor.getString(0), Resource.class) : null;
        } finally {
            cursor.close();
        }
    }

    /** The user's resources in their order. */
    public List<Resource> list(String uid) {
        List<Resource> resources = new ArrayList<>();
        // Rows are sorted by res_order ascending, so a resource given getNewOrder's value lands
        // last.
        Cursor cursor = db.getReadableDatabase().query("resource", new String[]{"data"}, "owner = ?", new String[]{uid}, null, null, "res_order");
        try {
            while (cursor.moveToNext()) {
                resources.add(GsonProvider.getGson().fromJson(cursor.getString(0), Resource.class));
            }
        } finally {
            cursor.close();
        }
        return resources;
    }

    public void delete(String uid, String cataid, String key) {
        db.getWritableDatabase().delete("resource", WHERE, new String[]{uid, cataid, key});
    }

    private static ContentValues values(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("owner", resource.getOwner());
        values.put("cataid", resource.getCataid());
        values.put("res_key", resource.getKey());
        values.put("res_order", resource.getOrder());
        values.put("data", GsonProvider.getGson().toJson(resource));
        return values;
    }
}
