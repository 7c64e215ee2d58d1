/*
 * Stores, deletes and loads bookmarks in the local database's bookmark table. Each row holds one
 * id with the whole Bookmark serialized by Gson into the data column. The same bean round-trips:
 * insert writes its JSON and query parses it back.
 */
package com.elnoren.mobile.bookmark.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.dao.LocalDbHelper;
import com.fanzhou.common.GsonProvider;

/** The local bookmarks, by id. */
public class LocalBookmarkDao {
    private final LocalDbHelper db;

    public LocalBookmarkDao(Context context) {
        db = LocalDbHelper.get(context);
    }

    /** The new row's id, or -1 when it was not stored (e.g. the id is taken). */
    public long insert(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("id", bookmark.getId());
        values.put("data", GsonProvider.getGson().toJson(bookmark));
        // CONFLICT_IGNORE leaves a stored row with the same id untouched, so saving a changed
        // bookmark needs delete before insert.
        return db.getWritableDatabase().insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The number of rows deleted. */
    public int delete(String id) {
        // Returns 0 when no row has that id.
        return db.getWritableDatabase().delete("bookmark", "id = ?", new String[]{id});
    }

    public Bookmark query(String id) {
        // Reads only data, since the id is also inside the JSON.
        Cursor cursor = db.getReadableDatabase().query("bookmark", new String[]{"data"}, "id = ?", new String[]{id}, null, null, null);
        try {
            // Gives null when no row matches. At most one row can match, because id is the primary
            // key.
            return cursor.moveToFirst() ? GsonProvider.getGson().fromJson(cursor.getString(0), Bookmark.class) : null;
        } finally {
            // Closed in finally, so a Gson parse error still releases the cursor.
            cursor.close();
        }
    }
}
