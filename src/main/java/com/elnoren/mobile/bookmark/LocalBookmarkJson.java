package com.elnoren.mobile.bookmark;

/** The extra info of a bookmark, kept as its JSON (Bookmark.jsonInfo). */
public class LocalBookmarkJson {
    private String author;
    private String cover;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
