package com.selnevio.recordereditor.entity;

/** A quick phrase of the user (selectquickphrase's "content"), and whether it is selected on screen. */
public class PhraseBean {
    private String content;
    private boolean selected;

    public PhraseBean() {
    }

    public PhraseBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
