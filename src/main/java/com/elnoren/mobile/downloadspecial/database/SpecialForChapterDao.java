/*
 * Stores and reads rows of the tb_special_for_chapter table in the download database, each holding
 * a user id, special id, download URL, chapter count and status. The constructor creates the table
 * if it is missing, so any instance can be used at once, and getInstance hands out one shared
 * instance built on the application context. Items go in through toContentValues and come back
 * through mapper, which use the same five column names. Both findBySpecialId and deleteBySpecialId
 * filter with the placeholder clause from specialIdSelection.
 */
package com.elnoren.mobile.downloadspecial.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.db.BaseRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.core.db.TableHelper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterSchema;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class SpecialForChapterDao extends BaseDao{

    /**
     * Turns each cursor row into an item by reading columns by name, so these names must stay the
     * same as the keys written in toContentValues.
     */
    public static final RowMapper<SpecialForChapterItem> mapper = new BaseRowMapper<SpecialForChapterItem>() {
        @Override
        public SpecialForChapterItem mapRow(Cursor cursor) throws SQLiteException {
            return toItem(cursor);
        }

        public SpecialForChapterItem toItem(Cursor cursor) throws SQLiteException {
            SpecialForChapterItem item = new SpecialForChapterItem();
            item.setPuid(getString(cursor, "user_id"));
            item.setSpecialId(getString(cursor, "specialId"));
            item.setDownloadUrl(getString(cursor, "downloadUrl"));
            item.setChapterCount(getInt(cursor, "chapter_count"));
            item.setStatus(getInt(cursor, "status"));
            return item;
        }
    };


    private static SpecialForChapterDao instance = null;

    /**
     * Builds the shared instance on first use under a class lock, checking again inside the lock
     * so two racing first calls still create only one; it keeps the application context rather
     * than the caller's.
     */
    public static SpecialForChapterDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SpecialForChapterDao.class) {
                if (instance == null) {
                    instance = new SpecialForChapterDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    public SpecialForChapterDao(Context context) {
        super(context);
        // Make sure the table exists before it is used
        TableHelper.createTableIfNeeded(DownloadDbHelper.getWritableDatabase(), new SpecialForChapterSchema(), "tb_special_for_chapter");
    }


    private ContentValues toContentValues(SpecialForChapterItem specialForChapterItem) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", specialForChapterItem.getPuid());
        cv.put("specialId", specialForChapterItem.getSpecialId());
        cv.put("downloadUrl", specialForChapterItem.getDownloadUrl());
        cv.put("chapter_count", specialForChapterItem.getChapterCount());
        cv.put("status", specialForChapterItem.getStatus());
        return cv;
    }


    /**
     * The id is bound to the single ? in the selection rather than placed in the SQL text; the
     * resulting cursor and the mapper are passed to BaseDao.query, which builds the list.
     */
    public List<SpecialForChapterItem> findBySpecialId(String specialId){
        SQLiteDatabase db = DownloadDbHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM tb_special_for_chapter WHERE ");
        sql.append(specialIdSelection());
        String[] selectionArgs = {specialId};
        return query(NBSSQLiteInstrumentation.rawQuery(db,sql.toString(),selectionArgs),mapper);
    }


    public long insertItem(SpecialForChapterItem specialForChapterItem){
        SQLiteDatabase db = DownloadDbHelper.getWritableDatabase();
        ContentValues cv = toContentValues(specialForChapterItem);
        return NBSSQLiteInstrumentation.insert(db,"tb_special_for_chapter", null, cv);
    }


    /**
     * An empty id returns -1 without touching the database, which callers can tell apart from 0,
     * where no row matched; otherwise the delete call's result is returned.
     */
    public int deleteBySpecialId(String specialId){
        if (StringUtils.isEmpty(specialId)){
            return -1;
        }
        SQLiteDatabase db = DownloadDbHelper.getWritableDatabase();
        String where = specialIdSelection();
        String[] whereArgs = {specialId};
        return NBSSQLiteInstrumentation.delete(db,"tb_special_for_chapter", where, whereArgs);
    }


    /**
     * The puid comes from the account currently signed in, and the chapter count is not set here,
     * so set it before insertItem if it matters.
     */
    public static SpecialForChapterItem createItem(String specialId, String downloadUrl, int status){
        SpecialForChapterItem item = new SpecialForChapterItem();
        item.setStatus(status);
        item.setDownloadUrl(downloadUrl);
        item.setSpecialId(specialId);
        item.setPuid(AccountManager.get().getAccount().getPuid());
        return item;
    }

    /**
     * Used by both the find and delete paths, so they always match on the same column.
     */
    private String specialIdSelection(){
        StringBuilder selection = new StringBuilder();
        selection.append("specialId").append(" = ? ");
        return selection.toString();
    }
}
