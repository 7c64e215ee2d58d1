/*
 * Holds one local bookmark: the course and chapter it points to, their names and urls, content,
 * puid, extra JSON info, insert time and a type. LocalBookmarkDao stores the whole bean as Gson
 * JSON keyed by id and rebuilds it from that JSON, so every field here survives a save and load
 * even though most have only setters.
 */
package com.elnoren.mobile.bookmark;

/** A local bookmark of a downloaded course chapter; id = course id + chapter id. */
public class Bookmark {
    /**
     * The bookmark table's primary key. Inserting a bookmark whose id already exists keeps the
     * stored row.
     */
    private String id;
    private String chapterId;
    private String chapterName;
    private String courseId;
    private String courseName;
    private String content;
    private String puid;
    /**
     * Text that holds a LocalBookmarkJson as JSON, so it is serialized as a string inside the
     * bean's own JSON.
     */
    private String jsonInfo;
    private String specialUrl;
    private String chapterUrl;
    private long insertTime;
    /** 3: a chapter under its course's folder, 4: a chapter in its own folder. */
    private int type;

    /**
     * The only getter. Gson fills the other fields through reflection when a row is loaded.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public void setSpecialUrl(String specialUrl) {
        this.specialUrl = specialUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
