/*
 * Holds one note in three forms at once. The xutils columns map the fields to the noteinfo table,
 * and fastjson fills and reads the bean through its getters and setters. The Parcel constructor
 * and writeToParcel move it between components, writing all 23 fields, combinePercent included, in
 * one fixed order. Every getter and setter is a plain field access with no checks or side effects,
 * so changing statu touches neither synced nor errorCode.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A note: a row of table "noteinfo" (noteId is the key: "voice_..." for a note made here, else the server's id),
 * the bean fastjson reads from and writes to the server, Parcelable and Serializable.
 * statu: 0 merging, 1 to sync, 2 synced, 3 failed, 4 merged and awaiting upload, 5 has audio tasks.
 * combinePercent (merge progress) is not stored.
 */
@Table(name = "noteinfo")
public class NoteInfo implements Parcelable, Serializable {
    @Column(name = "noteId", isId = true)
    private String noteId;
    @Column(name = "userId")
    private String userId;
    @Column(name = "username")
    private String username;
    @Column(name = "title")
    private String title;
    @Column(name = "abstractText")
    private String abstractText;
    @Column(name = "content")
    private String content;
    @Column(name = "objectvalue")
    private String objectvalue;
    @Column(name = "noteType")
    private String noteType;
    @Column(name = "path")
    private String path;
    @Column(name = "pathId")
    private String pathId;
    @Column(name = "gps")
    private String gps;
    @Column(name = "geographyid")
    private String geographyid;
    /**
     * The field classid is stored under the column courseId, so database queries must use courseId
     * while the getter and setter keep the name classid.
     */
    @Column(name = "courseId")
    private String classid;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "updateTime")
    private String updateTime;
    @Column(name = "statu")
    private int statu;
    @Column(name = "issynced")
    private boolean synced;
    @Column(name = "errorCode")
    private int errorCode;
    /**
     * The four counters are plain ints with no bounds; a negative or overflowing count is stored
     * as given.
     */
    @Column(name = "commentNum")
    private int commentNum;
    @Column(name = "favoriteNum")
    private int favoriteNum;
    @Column(name = "forwardnum")
    private int forwardnum;
    @Column(name = "readnum")
    private int readnum;
    /**
     * With no column, this reads as 0 for a note loaded from the table; it still travels in the
     * Parcel and in Java serialization.
     */
    private int combinePercent;

    /**
     * Kept empty and public for the database layer and fastjson, which build notes by reflection
     * and fill the fields afterwards.
     */
    public NoteInfo() {
    }

    /**
     * Reads the 23 values in exactly the order writeToParcel writes them. A new field must go at
     * the same place in both, or every later value shifts.
     */
    protected NoteInfo(Parcel in) {
        noteId = in.readString();
        userId = in.readString();
        username = in.readString();
        title = in.readString();
        abstractText = in.readString();
        content = in.readString();
        objectvalue = in.readString();
        noteType = in.readString();
        path = in.readString();
        pathId = in.readString();
        gps = in.readString();
        geographyid = in.readString();
        classid = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        statu = in.readInt();
        // Any value other than 1 reads as false; writeToParcel writes only 1 or 0.
        synced = in.readInt() == 1;
        errorCode = in.readInt();
        commentNum = in.readInt();
        favoriteNum = in.readInt();
        forwardnum = in.readInt();
        readnum = in.readInt();
        combinePercent = in.readInt();
    }

    /**
     * Rebuilds a note through the protected constructor; newArray returns an array of nulls for
     * the platform to fill.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 15 strings and then 8 ints, in this order; flags is not consulted.
        dest.writeString(noteId);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(title);
        dest.writeString(abstractText);
        dest.writeString(content);
        dest.writeString(objectvalue);
        dest.writeString(noteType);
        dest.writeString(path);
        dest.writeString(pathId);
        dest.writeString(gps);
        dest.writeString(geographyid);
        dest.writeString(classid);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeInt(statu);
        dest.writeInt(synced ? 1 : 0);
        dest.writeInt(errorCode);
        dest.writeInt(commentNum);
        dest.writeInt(favoriteNum);
        dest.writeInt(forwardnum);
        dest.writeInt(readnum);
        dest.writeInt(combinePercent);
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstractText() {
        return abstractText;
    }

    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectvalue() {
        return objectvalue;
    }

    public void setObjectvalue(String objectvalue) {
        this.objectvalue = objectvalue;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getGeographyid() {
        return geographyid;
    }

    public void setGeographyid(String geographyid) {
        this.geographyid = geographyid;
    }

    /**
     * fastjson names the property after this getter, classid, not after the column courseId.
     */
    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getStatu() {
        return statu;
    }

    /**
     * Stores any int unchecked, and the Parcel carries the raw number, so an unknown code survives
     * a round trip.
     */
    public void setStatu(int statu) {
        this.statu = statu;
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Independent of statu: marking a note synced leaves statu as it was, and the reverse also
     * holds.
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getForwardnum() {
        return forwardnum;
    }

    public void setForwardnum(int forwardnum) {
        this.forwardnum = forwardnum;
    }

    public int getReadnum() {
        return readnum;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
    }

    public int getCombinePercent() {
        return combinePercent;
    }

    /**
     * Kept only in memory: the value lasts as long as this object or its Parcel copy and is lost
     * when the note is reloaded from the table.
     */
    public void setCombinePercent(int combinePercent) {
        this.combinePercent = combinePercent;
    }
}
