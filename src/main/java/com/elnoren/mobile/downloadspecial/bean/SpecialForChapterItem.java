/*
 * Plain mutable holder for one user's chapter download of a special: who it belongs to (puid), the
 * special, the URL it is fetched from, the chapter count and a status code. The setters take any
 * value without checks, and the two ints stay 0 until they are set.
 */
package com.elnoren.mobile.downloadspecial.bean;

/** A special's chapter download of a user: where it is fetched from, how many chapters, its status. */
public class SpecialForChapterItem {
    private String puid;
    private String specialId;
    private String downloadUrl;
    private int chapterCount;
    private int status;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSpecialId() {
        return specialId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
