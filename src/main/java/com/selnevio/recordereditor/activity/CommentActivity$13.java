/*
 * Share handler that flattens commentList into one marked-up string and wraps it in a JSON object
 * with the note's title, its id, the stored user name and a fixed note type. It Base64-encodes
 * that object and opens WebPageActivity on a note-adding URL that carries it as the comments
 * parameter. It reads commentList, title, noteId and preferences from the owning CommentActivity
 * without changing them.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivity$13 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$13(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        StringBuffer sb = new StringBuffer();
        JSONObject jsonParam = new JSONObject();
        String lastNickname = null;
        // Consecutive comments of the same author share one "@author" line
        for (int k = 0; k < this.commentActivity.commentList.size(); k++) {
            ElnorenPair pair = this.commentActivity.commentList.get(k);
            // lastNickname starts as null, so the first pair never matches and always opens with
            // an "@" line. Example: (A,"x"), (A,"y"), (B,"z") gives
            // "@A<br/>#x<br/>#y<br/>@B<br/>#z<br/>".
            if (pair.first.equals(lastNickname)) {
                sb.append("#");
                sb.append(pair.second);
                sb.append("<br/>");
            } else {
                sb.append("@");
                sb.append(pair.first);
                sb.append("<br/>");
                sb.append("#");
                sb.append(pair.second);
                sb.append("<br/>");
            }
            lastNickname = pair.first;
        }
        // The whole transcript is one string, so the comments array always has exactly one
        // element, and an empty commentList gives one empty string.
        JSONArray jcarray = new JSONArray();
        jcarray.add(sb.toString());
        jsonParam.put("comments", jcarray);
        jsonParam.put("title", this.commentActivity.title);
        jsonParam.put("noteId", this.commentActivity.noteId);
        // Falls back to an empty string when no personal name is stored.
        jsonParam.put("from", this.commentActivity.preferences.getString("login_user_personal_name", ""));
        jsonParam.put("notetype", 4);
        // Base64.DEFAULT wraps lines and can emit '+', '/' and '='. Uri.encode escapes
        // these so the value stays a single query parameter.
        String data = Uri.encode(Base64.encodeToString(jsonParam.toJSONString().getBytes(), Base64.DEFAULT));
        Intent intentData = new Intent(this.commentActivity, WebPageActivity.class);
        intentData.putExtra("title", this.commentActivity.title);
        intentData.putExtra("url", "http://notes.example/addNote?comments=" + data);
        this.commentActivity.startActivity(intentData);
        NBSActionInstrumentation.onClickEventExit();
    }
}
