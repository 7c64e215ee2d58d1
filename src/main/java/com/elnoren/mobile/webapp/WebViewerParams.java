/*
 * Serializable, so a whole instance can travel as an Intent extra. Callers fill url, title,
 * useClientTool and scalability before starting the viewer, as InviteCodeManager.showInput does.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

/** What the web viewer opens (the extra "webViewerParams"). */
public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    /** 1: the page may call the client's JS protocols. */
    private int useClientTool;
    /**
     * Defaults to true, so the page stays scalable unless a caller calls setScalability(false), as
     * showInput does.
     */
    private boolean scalability = true;
    private int toolbarType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
