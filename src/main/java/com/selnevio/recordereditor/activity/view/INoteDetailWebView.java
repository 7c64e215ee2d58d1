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

    void insertAttachment(JSONObject attachment);

    void onSelectionChanged(JSONObject oldRange, JSONObject range);

    void injectScript(String script);

    void finishWithResult(boolean ok, Intent data);

    void setFormat(JSONObject format);

    /**
     * Shows the label of the note type, and keeps the type as the one the note is saved with.
     */
    void showNoteType(String label, String type);

    void setSelectionRange(JSONObject range);

    void loadScriptUrl(String script);

    String getNoteType();

}
