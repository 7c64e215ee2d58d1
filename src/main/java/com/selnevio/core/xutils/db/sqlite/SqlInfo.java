/*
 * Holds one SQL statement as text, set and read as a plain property.
 */
package com.selnevio.core.xutils.db.sqlite;

/** One raw SQL statement. */
public class SqlInfo {
    private String sql;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
