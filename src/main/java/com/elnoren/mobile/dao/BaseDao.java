package com.elnoren.mobile.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.db.RowMapper;

import java.util.ArrayList;
import java.util.List;

/** A DAO of the app's context: maps query results row by row. */
public class BaseDao {
    protected final Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    /** Every row of the cursor, mapped; the cursor is closed. */
    protected <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(mapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
