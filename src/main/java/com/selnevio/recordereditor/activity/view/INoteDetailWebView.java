package com.selnevio.recordereditor.activity.view;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

/**
 * Web-based note detail view; it adds WebView access and JavaScript calls on top of
 * INoteDetailView.
 */
public interface INoteDetailWebView extends INoteDetailView {

    WebView getWebView();

    void loadNote(JSONObject noteInfo);

    void renderNote(JSONObject oldRange, JSONObject range);

    void injectScript(String script);

    void handleResult(boolean flag, Intent intent);

    void saveNote(JSONObject format);

    /**
     * The method names a script function; the arguments go over as one string, not a JSON object.
     */
    void callJs(String method, String arguments);

    void updateNote(JSONObject range);

    void setHtmlContent(String html);

    String getNoteHtml();

}
