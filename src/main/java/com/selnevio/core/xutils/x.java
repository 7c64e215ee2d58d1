package com.selnevio.core.xutils;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/** Entry point of the project's xutils: the databases ({@link #getDb}) and the HTTP client ({@link #http()}). */
public class x {
    private static Application app;
    private static final Map<String, DbManager> databases = new HashMap<>();

    /** Start-up: the Application calls {@link #init} before any database is opened. */
    public static class Ext {
        public static void init(Application application) {
            synchronized (databases) {
                app = application;
                databases.clear();
            }
        }
    }

    public static Application app() {
        return app;
    }

    /** The database of the config, opened (and upgraded) on the first call for its name. */
    public static DbManager getDb(DbManager.DaoConfig config) {
        synchronized (databases) {
            DbManager db = databases.get(config.getDbName());
            if (db == null) {
                db = new DbManager(app, config);
                databases.put(config.getDbName(), db);
            }
            return db;
        }
    }

    public static HttpManager http() {
        return HttpManager.getInstance();
    }
}
