/*
 * Persists one recorded segment in an xutils table. audioId keys the row and noteId ties it to its
 * note. Each segment holds two file paths, localFilePath and localPcmFilePath, which setters fill
 * and getters read back.
 */
package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/** One recorded segment of a note (table "audiotask"): statu 0 open, 1 finished; createTime orders them. */
@Table(name = "audiotask")
public class AudioTask {
    @Column(name = "audioId", isId = true)
    private String audioId;
    @Column(name = "noteId")
    private String noteId;
    /**
     * Stored as a String, so ordering by it follows text order, which matches time order only for
     * a fixed-width format.
     */
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "localFilePath")
    private String localFilePath;
    /**
     * A separate path from localFilePath; setting one leaves the other unchanged.
     */
    @Column(name = "localPcmFilePath")
    private String localPcmFilePath;
    @Column(name = "statu")
    private int statu;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalPcmFilePath() {
        return localPcmFilePath;
    }

    public void setLocalPcmFilePath(String localPcmFilePath) {
        this.localPcmFilePath = localPcmFilePath;
    }

    public int getStatu() {
        return statu;
    }

    /**
     * No check on the value; any int is stored.
     */
    public void setStatu(int statu) {
        this.statu = statu;
    }
}
