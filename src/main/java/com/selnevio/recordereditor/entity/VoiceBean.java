/*
 * Holds eight plain values for one voice entry: text, a local and a remote location, two ids, a
 * duration, a task time and a task index. Java serialization can store it because it implements
 * Serializable. Getters and setters only, with no logic or checks between fields.
 */
package com.selnevio.recordereditor.entity;

import java.io.Serializable;

public class VoiceBean implements Serializable {
    /**
     * Until a setter runs, each String field is null and each number is 0, and the getters return
     * those defaults unchanged.
     */
    private String translateContent;
    private String localUrl;
    private String itemUuid;

    private String videoUuid;
    private long duration;
    private long taskTime;
    private String url;
    private int taskIndex;

    /**
     * taskTime is a long here, whereas VoiceNoteItem keeps its taskTime as a String.
     */
    public long getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }


    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }


    public String getItemUuid() {
        return itemUuid;
    }

    public void setItemUuid(String itemUuid) {
        this.itemUuid = itemUuid;
    }

    public String getVideoUuid() {
        return videoUuid;
    }

    public void setVideoUuid(String videoUuid) {
        this.videoUuid = videoUuid;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
