/*
 * Handles selection-change callbacks with the same three steps and order as FormatHandler. It
 * stores the "formater" object from "data" as the format and stores "range" as the selection
 * range. When "oldRange" is also present, it reports the change between the two ranges to the web
 * note view.
 */
package com.selnevio.recordereditor.activity.handler;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.INoteDetailWebView;

public class SelectionChangeHandler implements ActionHandler {
    @Override
    public void handle(final Context context, JSONObject params, INoteDetailView noteView,NoteManagerView noteManager) {
        if(null!=params){
            Log.e("SelectionChangeHandler",params.toString());
            if(params.containsKey("data")){
                JSONObject data = params.getJSONObject("data");
                // The format is replaced only when "data" holds a "formater" key.
                if(null!=data&&data.containsKey("formater")){
                    //保存格式到内容
                    JSONObject format = data.getJSONObject("formater");
                    ((INoteDetailWebView)noteView).setFormat(format);
                }
            }
            if(null!=params && params.containsKey("range")){
                JSONObject range = params.getJSONObject("range");
                //更新这次的格式状态
                ((INoteDetailWebView)noteView).setSelectionRange(range);
            }
            // This runs after setSelectionRange, so the view already holds the new range when it
            // is told about the old one.
            if(null!=params&&params.containsKey("oldRange")&&params.containsKey("range")){
                JSONObject oldRange = params.getJSONObject("oldRange");
                JSONObject range = params.getJSONObject("range");
                //是否需要清除之前保留的样式
                ((INoteDetailWebView)noteView).onSelectionChanged(oldRange,range);
            }
        }
    }
}
