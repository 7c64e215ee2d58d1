/*
 * Maps annotated classes to tables in one SQLite database that is opened in the constructor. Each
 * class's @Table name and @Column fields are read by reflection into a cached TableEntity, and its
 * table is created with CREATE TABLE IF NOT EXISTS on first use through getTable. Writes turn an
 * entity's column fields into ContentValues with quoted keys, storing booleans as 1 and 0; reads
 * through Selector build a new instance per row and fill its fields from the cursor. Database
 * failures are rethrown as DbException. The constructor runs the open listener first, then
 * compares the stored version with the configured one.
 */
package com.selnevio.core.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's small ORM over one SQLiteDatabase: entities are classes marked {@link Table} whose
 * {@link Column} fields are stored (booleans as 0/1); each table is created on first use.
 * Obtained through {@code x.getDb(config)}.
 */
public class DbManager {
    /** Which database to open: its name, version and listeners. */
    public static class DaoConfig {
        private String dbName;
        /**
         * Version 1 unless set; the constructor compares it with the version stored in the
         * database.
         */
        private int dbVersion = 1;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        String getDbName() {
            return dbName;
        }
    }

    public interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /** A stored class: its table name ({@link #getName()}, also {@link #toString()}) and columns. */
    public class TableEntity<T> {
        final String name;
        final Class<T> type;
        final Map<String, Field> columns = new HashMap<>();
        Field id;
        boolean created;

        TableEntity(Class<T> type) {
            this.type = type;
            // The class must carry @Table; otherwise getAnnotation returns null and this line
            // throws NullPointerException.
            this.name = type.getAnnotation(Table.class).name();
            // Only fields declared on the class itself are read, not inherited ones; if several
            // fields are marked isId, the last one found becomes the id.
            for (Field field : type.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // Lets read and values get and set private fields.
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                    if (column.isId()) {
                        id = field;
                    }
                }
            }
        }

        /** The table name. */
        public String getName() {
            return name;
        }

        /** Whether the table exists in the database. */
        public boolean tableIsExist() {
            // sqlite_master lists the database's tables; the query returns a row only when a table
            // with this name exists.
            try (Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{name})) {
                return cursor.moveToFirst();
            }
        }

        @Override
        public String toString() {
            return name;
        }

        String idColumn() {
            // Needs an id field; when there is none, id is null and this throws.
            return id.getAnnotation(Column.class).name();
        }

        T read(Cursor cursor) throws Exception {
            // Entities need a no-argument constructor, which may be private because it is made
            // accessible.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                // A column missing from the result, or one holding NULL, leaves the field at its
                // default value.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans are stored as integers, so only 1 reads as true and any other
                    // number reads as false.
                    field.set(entity, cursor.getInt(index) == 1);
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else {
                    // Every other field type receives the text value, so such a field must be able
                    // to hold a String; otherwise set throws, and findAll reports that as
                    // DbException.
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        }
    }

    /** A query on one table: conditions, order, paging. */
    public class Selector<T> {
        private final TableEntity<T> table;
        private WhereBuilder where;
        private final List<String> orders = new ArrayList<>();
        /**
         * -1 means no limit, because SQLite treats a negative LIMIT as unbounded.
         */
        private int limit = -1;
        private int offset;

        Selector(TableEntity<T> table) {
            this.table = table;
        }

        /**
         * Replaces any earlier condition; use and() to add more conditions.
         */
        public Selector<T> where(String column, String op, Object value) {
            where = WhereBuilder.b(column, op, value);
            return this;
        }

        public Selector<T> and(String column, String op, Object value) {
            // With no condition yet, and() simply starts one.
            if (where == null) {
                return where(column, op, value);
            }
            where.and(column, op, value);
            return this;
        }

        public Selector<T> orderBy(String column, boolean desc) {
            // Adds the quoted column and its direction, e.g. "time" DESC; clauses apply in the
            // order they were added.
            orders.add('"' + column + (desc ? "\" DESC" : "\" ASC"));
            return this;
        }

        public Selector<T> limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Selector<T> offset(int offset) {
            this.offset = offset;
            return this;
        }

        public T findFirst() throws DbException {
            // Sets the limit to one on this selector, so later findAll calls on the same selector
            // also return at most one row.
            limit = 1;
            List<T> all = findAll();
            return all.isEmpty() ? null : all.get(0);
        }

        public List<T> findAll() throws DbException {
            // Builds, for example, SELECT * FROM "note" WHERE ... ORDER BY "time" DESC LIMIT -1
            // OFFSET 0. A LIMIT clause is always written because SQLite accepts OFFSET only after
            // LIMIT.
            StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
            if (where != null) {
                sql.append(" WHERE ").append(where.getSql());
            }
            if (!orders.isEmpty()) {
                sql.append(" ORDER BY ").append(android.text.TextUtils.join(", ", orders));
            }
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
            List<T> result = new ArrayList<>();
            // The where arguments fill its ? placeholders, and none are passed without a
            // condition. The cursor is closed on exit, and any failure, including one inside read,
            // becomes DbException.
            try (Cursor cursor = database.rawQuery(sql.toString(), where == null ? null : where.getArgs())) {
                while (cursor.moveToNext()) {
                    result.add(table.read(cursor));
                }
            } catch (Exception e) {
                throw new DbException(e);
            }
            return result;
        }
    }

    private final SQLiteDatabase database;
    /**
     * Holds one TableEntity per class, filled lazily by entity().
     */
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    DbManager(Context context, DaoConfig config) {
        // Opens the named database in the app's private storage and creates the file when it is
        // absent.
        database = context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        if (config.dbOpenListener != null) {
            // Runs before the version check, so the listener sees the database at its old version.
            config.dbOpenListener.onDbOpened(this);
        }
        int oldVersion = database.getVersion();
        // SQLite reports version 0 for a new database, so a new file goes straight to the
        // configured version without onUpgrade. An existing one with a different version, lower or
        // higher, gets onUpgrade first: stored 2 with configured 3 calls onUpgrade(db, 2, 3) and
        // then stores 3.
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            // Runs after onUpgrade returns, so if the listener throws, the old version stays and
            // the upgrade runs again on the next open.
            database.setVersion(config.dbVersion);
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> TableEntity<T> entity(Class<T> type) {
        TableEntity<T> table = (TableEntity<T>) tables.get(type);
        if (table == null) {
            table = new TableEntity<>(type);
            tables.put(type, table);
        }
        return table;
    }

    /** The table of a class, created when it does not exist yet. */
    public <T> TableEntity<T> getTable(Class<T> type) throws DbException {
        TableEntity<T> table = entity(type);
        // created belongs to this manager and records that the statement ran. IF NOT EXISTS leaves
        // an existing table unchanged, so columns added to the class later need addColumn.
        if (!table.created) {
            List<String> columns = new ArrayList<>();
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                // An int field marked isId with column name id becomes "id" INTEGER PRIMARY KEY;
                // the column order follows HashMap iteration.
                columns.add('"' + column.getKey() + "\" " + sqlType(column.getValue())
                        + (column.getValue() == table.id ? " PRIMARY KEY" : ""));
            }
            execute("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (" + android.text.TextUtils.join(", ", columns) + ")");
            table.created = true;
        }
        return table;
    }

    /** Adds a column of the class's table (an upgrade step). */
    public void addColumn(Class<?> type, String column) throws DbException {
        // Uses entity() rather than getTable(), so it does not create the table; the column must
        // be a @Column name of the class, because its SQL type comes from that field.
        TableEntity<?> table = entity(type);
        execute("ALTER TABLE \"" + table.name + "\" ADD COLUMN \"" + column + "\" " + sqlType(table.columns.get(column)));
    }

    public <T> Selector<T> selector(Class<T> type) throws DbException {
        return new Selector<>(getTable(type));
    }

    /** Inserts the entity; fails when its id is already stored. */
    public void save(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            // insertOrThrow raises an error on a constraint failure such as an existing primary
            // key, and it is rethrown as DbException.
            database.insertOrThrow('"' + table.name + '"', null, values(table, entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity or replaces the stored row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            // On a key conflict, REPLACE deletes the old row and inserts this one, so every column
            // is rewritten from the entity.
            database.insertWithOnConflict('"' + table.name + '"', null, values(table, entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Writes the given columns (all when none are named) of the stored row with the entity's id. */
    public void update(Object entity, String... columns) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            ContentValues values = values(table, entity, columns);
            // Matches the row by the id column, passing the id as text through String.valueOf, and
            // needs an id field. Only the named columns are written, e.g. update(note, "title").
            database.update('"' + table.name + '"', values, '"' + table.idColumn() + "\" = ?",
                    new String[]{String.valueOf(table.id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Sets each KeyValue on every row that matches where and returns how many rows changed; where
     * must not be null.
     */
    public int update(Class<?> type, WhereBuilder where, KeyValue... keyValues) throws DbException {
        TableEntity<?> table = getTable(type);
        ContentValues values = new ContentValues();
        for (KeyValue keyValue : keyValues) {
            put(values, keyValue.key, keyValue.value);
        }
        try {
            return database.update('"' + table.name + '"', values, where.getSql(), where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public int delete(Class<?> type, WhereBuilder where) throws DbException {
        TableEntity<?> table = getTable(type);
        try {
            // Returns the number of rows deleted; where must not be null.
            return database.delete('"' + table.name + '"', where.getSql(), where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Runs a statement that returns no rows. */
    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        execute(sqlInfo.getSql());
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            // Runs the SQL without arguments and returns the open cursor, which the caller must
            // close.
            return database.rawQuery(sqlInfo.getSql(), null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void execute(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Collects the entity's column values: with no names given, every column is included;
     * otherwise only the listed columns are.
     */
    private static ContentValues values(TableEntity<?> table, Object entity, String... only) throws Exception {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            if (only.length == 0 || java.util.Arrays.asList(only).contains(column.getKey())) {
                put(values, column.getKey(), column.getValue().get(entity));
            }
        }
        return values;
    }

    /** Column names are quoted ({@code order} is a keyword): SQLiteDatabase writes the keys into its SQL as they are. */
    private static void put(ContentValues values, String name, Object value) {
        String column = '"' + name + '"';
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            // Booleans go in as 1 or 0, matching read, which treats only 1 as true.
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else {
            // Any other type is stored as its String.valueOf text, e.g. a float 1.5 as "1.5".
            values.put(column, String.valueOf(value));
        }
    }

    /**
     * Matches put and read: integer, long and boolean fields are INTEGER, double fields are REAL,
     * and everything else is TEXT.
     */
    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return t == double.class || t == Double.class ? "REAL" : "TEXT";
    }
}
