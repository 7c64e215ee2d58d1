/*
 * Describes one upload job both as a row that an annotation-driven database layer stores in the
 * table uploadtask and as a Parcelable that Android can carry inside a Parcel. Each field maps to
 * a column of the same name, and itemId is marked as the id column. Values move only through plain
 * getters and setters. writeToParcel and the Parcel constructor copy the seven fields in one fixed
 * order, and the two must stay in step.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

@Table(name = "uploadtask")
public class UploadTask implements Parcelable {
    /**
     * itemId is the key column (isId = true), so each stored task needs its own itemId value.
     */
    @Column(name = "itemId", isId = true)
    private String itemId;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "localFilePath")
    private String localFilePath;
    @Column(name = "statu")
    private int statu;
    @Column(name = "noteAudioFlag")
    private boolean noteAudioFlag;
    @Column(name = "isPartAudio")
    private boolean isPartAudio;
    @Column(name = "order")
    private int order;

    /**
     * Leaves every String null, every int 0 and every boolean false until the setters fill them
     * in.
     */
    public UploadTask() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value.
     */
    protected UploadTask(Parcel in) {
        itemId = in.readString();
        noteId = in.readString();
        localFilePath = in.readString();
        statu = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        noteAudioFlag = in.readByte() != 0;
        isPartAudio = in.readByte() != 0;
        order = in.readInt();
    }

    public static final Creator<UploadTask> CREATOR = new Creator<UploadTask>() {
        @Override
        public UploadTask createFromParcel(Parcel in) {
            return new UploadTask(in);
        }

        @Override
        public UploadTask[] newArray(int size) {
            return new UploadTask[size];
        }
    };

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public boolean isNoteAudioFlag() {
        return noteAudioFlag;
    }

    public void setNoteAudioFlag(boolean noteAudioFlag) {
        this.noteAudioFlag = noteAudioFlag;
    }

    public boolean isPartAudio() {
        return isPartAudio;
    }

    public void setPartAudio(boolean partAudio) {
        isPartAudio = partAudio;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the same order as the Parcel constructor. flags goes unused because no field is itself
     * a Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(noteId);
        dest.writeString(localFilePath);
        dest.writeInt(statu);
        dest.writeByte((byte) (noteAudioFlag ? 1 : 0));
        dest.writeByte((byte) (isPartAudio ? 1 : 0));
        dest.writeInt(order);
    }
}
