package com.elnoren.mobile.app.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.elnoren.mobile.dao.LocalDbHelper;

/** The subscriptions kept by one subscribed app: which apps (by id or url) a user of a unit subscribed. */
public class AppSubscriptionDao {
    private final LocalDbHelper db;
    private final String listId;

    private AppSubscriptionDao(LocalDbHelper db, String listId) {
        this.db = db;
        this.listId = listId;
    }

    public static AppSubscriptionDao getInstance(Context context, String id) {
        return new AppSubscriptionDao(LocalDbHelper.get(context), id);
    }

    public boolean containsAppId(String appId, String uid, String fid) {
        return contains("app_id", appId, uid, fid);
    }

    public boolean containsAppUrl(String url, String uid, String fid) {
        return contains("app_url", url, uid, fid);
    }

    /** An account with no unit (fid null) matches rows of no unit (""). */
    private boolean contains(String column, String value, String uid, String fid) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "app_subscription",
                "list_id = ? AND " + column + " = ? AND uid = ? AND fid = ?", new String[]{listId, value, uid, fid == null ? "" : fid}) > 0;
    }
}
