/*
 * Persists one entry of a note's merge list through the xutils database annotations. audioId is
 * the key, noteId links the entry to its note, and the getters read back the id and the file path.
 */
package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/** One file of a note's merge list (table "audiorecorditem"): order is its place, statu 0 pending, 1 merged. */
@Table(name = "audiorecorditem")
public class AudioRecordItem {
    @Column(name = "audioId", isId = true)
    private String audioId;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "filePath")
    private String filePath;
    @Column(name = "statu")
    private int statu;
    @Column(name = "order")
    private int order;

    /**
     * Returns audioId under the name getId; the class has no getAudioId.
     */
    public String getId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Any int is stored unchecked.
     */
    public void setStatu(int statu) {
        this.statu = statu;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
