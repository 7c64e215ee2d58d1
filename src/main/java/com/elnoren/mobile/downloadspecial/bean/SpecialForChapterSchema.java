package com.elnoren.mobile.downloadspecial.bean;

import com.elnoren.core.db.TableHelper;

/** The columns of a special's chapter download (tb_special_for_chapter). */
public class SpecialForChapterSchema implements TableHelper.Schema {
    @Override
    public String[] getColumns() {
        return new String[]{"user_id TEXT", "specialId TEXT", "downloadUrl TEXT", "chapter_count INTEGER", "status INTEGER"};
    }
}
