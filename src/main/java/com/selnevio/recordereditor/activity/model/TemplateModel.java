/*
 * Declares loading comments for an id through a callback, and saving and reading back a chosen
 * template as a JSONObject.
 */
package com.selnevio.recordereditor.activity.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface TemplateModel {
    void loadComments(String id, Callbacks.ResultCallback callback);

    void saveTemplate(Context context, JSONObject jsonObject);

    JSONObject loadTemplate(Context context);
}
