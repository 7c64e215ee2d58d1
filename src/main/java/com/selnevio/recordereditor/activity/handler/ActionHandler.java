/*
 * Declares the single callback that every action handler implements. It receives the Android
 * context, a fastjson params object, the note view and the note manager.
 */
package com.selnevio.recordereditor.activity.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;

public interface ActionHandler {
    void handle(final Context context, final JSONObject params, INoteDetailView noteView, NoteManagerView noteManager);
}
