/*
 * Lists the app ids stored in subscribed_app. getAppIds queries every row with no selection or
 * ordering, so ids come back in whatever order SQLite returns. An empty table gives an empty list,
 * and the cursor is closed in finally even if reading fails.
 */
package com.elnoren.mobile.rss.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.dao.LocalDbHelper;

import java.util.ArrayList;
import java.util.List;

/** The apps the user subscribed to, by id; each keeps its own subscriptions (AppSubscriptionDao). */
public class SubscribedAppDao {
    private final LocalDbHelper db;

    private SubscribedAppDao(LocalDbHelper db) {
        this.db = db;
    }

    public static SubscribedAppDao getInstance(Context context) {
        return new SubscribedAppDao(LocalDbHelper.get(context));
    }

    public List<String> getAppIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = db.getReadableDatabase().query("subscribed_app", new String[]{"app_id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
