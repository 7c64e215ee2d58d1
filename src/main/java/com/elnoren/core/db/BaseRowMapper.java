/*
 * Gives row mappers helpers that find a column by name in the cursor's current row and read it.
 */
package com.elnoren.core.db;

import android.database.Cursor;

/** A RowMapper reading columns by name. */
public abstract class BaseRowMapper<T> implements RowMapper<T> {
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such column.
     */
    protected String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
