/*
 * Copies the string under the "data" key of the incoming params to the system clipboard as plain
 * text.
 */
package com.selnevio.recordereditor.activity.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;

public class ClipboardHandler implements ActionHandler {

    @Override
    public void handle(Context context, JSONObject params, INoteDetailView noteView,NoteManagerView noteManager) {
        if (null != params) {
            // Null params, a missing key or an empty string all leave the clipboard untouched, so
            // only a non-empty value is copied.
            if (params.containsKey("data") && !TextUtils.isEmpty(params.getString("data"))) {
                String copyText = params.getString("data");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the fixed string "text", and the copied value becomes the
                // primary clip.
                ClipData clip = ClipData.newPlainText("text", copyText);
                clipboard.setPrimaryClip(clip);
            }
        }
    }
}
