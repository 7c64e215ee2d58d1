package com.elnoren.core.db;

import android.database.sqlite.SQLiteDatabase;

/** Creates tables from their schemas. */
public final class TableHelper {
    /** A table's columns, each as its SQL definition (name and type). */
    public interface Schema {
        String[] getColumns();
    }

    private TableHelper() {
    }

    public static void createTableIfNeeded(SQLiteDatabase db, Schema schema, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + android.text.TextUtils.join(", ", schema.getColumns()) + ")");
    }
}
