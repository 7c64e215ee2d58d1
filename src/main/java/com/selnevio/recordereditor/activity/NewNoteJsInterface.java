package com.selnevio.recordereditor.activity;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The editor page's way back to the app, {@code window.NoteApp.postMessage(label, json)}: each message
 * goes to the presenter on the main thread (the page calls in on the WebView's own thread).
 */
public class NewNoteJsInterface {
    static final String NAME = "NoteApp";

    private final NewNoteActivity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    NewNoteJsInterface(NewNoteActivity activity) {
        this.activity = activity;
    }

    /** label: WEB_CLIENT_TO_APP ({cmd, data, ...}), NOTE_SELECTION_CHANGE or NOTE_VIEW_DATA. */
    @JavascriptInterface
    public void postMessage(final String label, final String json) {
        main.post(new Runnable() {
            @Override
            public void run() {
                activity.formatFresh = false;
                activity.presenter.handleWebMessage(activity, label, json);
            }
        });
    }
}
