/*
 * Passes the "data" object of the params straight to the note view's setFormat.
 */
package com.selnevio.recordereditor.activity.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.INoteDetailWebView;

public class FormatApplyHandler implements ActionHandler {
    @Override
    public void handle(Context context, JSONObject params, INoteDetailView noteView,NoteManagerView noteManager) {
        // The call runs only when "data" is present. noteView must be an INoteDetailWebView, since
        // it is cast without a check.
        if(null!=params&&params.containsKey("data")){
            JSONObject data = params.getJSONObject("data");
            //保存格式到内容
            ((INoteDetailWebView)noteView).setFormat(data);
        }
    }
}
