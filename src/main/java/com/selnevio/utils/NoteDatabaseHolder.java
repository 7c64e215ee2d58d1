/*
 * Holds one lazily built configuration for the note database. The first getDaoConfig call reads
 * the name and version from resources and registers two hooks: every open turns on write-ahead
 * logging, and every version change tries to add a fixed set of columns to the note, audio-task
 * and upload-task tables. Later calls return the cached config and ignore their context.
 */
package com.selnevio.utils;

import android.content.Context;

import com.selnevio.core.xutils.DbManager;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.UploadTask;

public class NoteDatabaseHolder {
    private static NoteDatabaseHolder instance;

    private DbManager.DaoConfig daoConfig;

    public static NoteDatabaseHolder getInstance() {
        if (instance == null) {
            instance = new NoteDatabaseHolder();
        }
        return instance;
    }

    public DbManager.DaoConfig getDaoConfig(Context context) {
        // Built once per process, so changed resource values take effect only in a new process.
        if (this.daoConfig == null) {
            this.daoConfig = new DbManager.DaoConfig()
                    .setDbName(context
                            .getResources()
                            .getString(R.string.voice_note_db_name))
                    .setDbVersion(context
                            .getResources()
                            .getInteger(R.integer.voice_note_db_version))
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // Runs on every open, not only on creation or upgrade, so write-ahead
                            // logging is always on.
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // oldVersion is not compared with the version in which a column was
                            // added. Every upgrade tries all eight columns, so each addition must
                            // cope with the column already being there.
                            if (oldVersion != newVersion) {
                                // Each column has its own try, so a failure, such as a column that
                                // already exists, is printed and the remaining columns are still
                                // tried.
                                try {
                                    db.addColumn(NoteInfo.class, "noteType");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(NoteInfo.class, "issynced");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(AudioTask.class, "localPcmFilePath");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(UploadTask.class, "isPartAudio");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(UploadTask.class, "order");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(NoteInfo.class, "gps");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(NoteInfo.class, "geographyid");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(NoteInfo.class, "courseId");
                                } catch (com.selnevio.core.xutils.ex.DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
        return daoConfig;
    }
}
