/*
 * Callback that shows the activity's update dialog built from the first array element's detail,
 * latestversion and downloadurl fields.
 */
package com.selnevio.recordereditor.activity;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.recordereditor.callback.ResultCallback;

class NoteListActivity$20 implements ResultCallback<JSONArray> {
    final NoteListActivity activity;

    @Override
    public void onSuccess(JSONArray array) {
        // A null or empty array, or any failure, leaves the screen unchanged. Elements after index
        // 0 are never read.
        if (array != null && array.size() > 0) {
            this.activity
                    .showUpdateDialog(array.getJSONObject(0).getString("detail"),
                            array.getJSONObject(0).getString("latestversion"),
                            array.getJSONObject(0).getString("downloadurl"));
        }

    }

    @Override
    public void onFailure(String message) {
    }

    NoteListActivity$20(NoteListActivity activity) {
        this.activity = activity;
    }
}
