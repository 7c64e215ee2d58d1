/*
 * Applies editor callbacks about formatting and selection to the web note view in three
 * independent steps. It stores the "formater" object from "data" as the current format, records
 * the new selection "range", and reports the change from old to new range when both are present.
 * The steps run in that order, so the view already holds the new format and range when
 * onSelectionChanged is called.
 */
package com.selnevio.recordereditor.activity.handler;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.INoteDetailWebView;

public class FormatHandler implements ActionHandler{

    @Override
    public void handle(final Context context, JSONObject params, INoteDetailView noteView,NoteManagerView noteManager) {
        if(null!=params){
            Log.e("FormatHandler",params.toString());
            if(params.containsKey("data")){
                JSONObject data = params.getJSONObject("data");
                // A "data" object without a "formater" key leaves the stored format unchanged.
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
            // Both keys are needed here. Params with only "range" update the stored range but
            // report no change.
            if(null!=params&&params.containsKey("oldRange")&&params.containsKey("range")){
                JSONObject oldRange = params.getJSONObject("oldRange");
                JSONObject range = params.getJSONObject("range");
                //是否需要清除之前保留的样式
                ((INoteDetailWebView)noteView).onSelectionChanged(oldRange,range);
            }
        }
    }
}
