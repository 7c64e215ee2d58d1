/*
 * Fetches a page of comments for an id from an HTTP endpoint and turns each comment's structured
 * value into an HTML snippet. It also keeps the user's chosen template as JSON in shared
 * preferences. loadComments issues an asynchronous GET. On a true "statu" it adds an "html" field
 * built by buildHtml to every comment before handing the array to the callback, while a false
 * status or a network error goes to onError. saveTemplate and loadTemplate share one preference
 * key, and a saved object comes back as a newly parsed JSONObject.
 */
package com.selnevio.recordereditor.activity.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;

import java.util.Set;

public class CommentDataModel implements TemplateModel {
    public static final String TAG = "CommentPageModelImpl";

    /**
     * Load comments from server.
     */
    @Override
    public void loadComments(String id, final Callbacks.ResultCallback callback) {
        // Requests the first page of up to 20 comments, with the id sent as "key" and an empty
        // "id" parameter.
        RequestParams request = new RequestParams("http://notes.example/logserver/getlevelcomment");
        request.addParameter("key", (Object) id);
        request.addParameter("id", (Object) "");
        request.addParameter("page", 1);
        request.addParameter("limit", 20);
        request.addParameter("isneedvalue", true);
        Log.i(TAG, request.toString());

        com.selnevio.core.xutils.x.http().get(request, new Callback.CommonCallback() {

            @Override
            public void onSuccess(Object result) {
                // The result is cast to String and parsed as JSON in handleResponse.
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Success requires "statu" to be true. Comments are processed only when a callback
                // is present, since nothing else receives them.
                if(jsonObject.getBoolean("statu")){
                    if(null!=callback){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject comment = jsonArray.getJSONObject(i);
                            // Each comment object is changed in place, so the array passed on
                            // carries both the original "content_value" and the new "html".
                            comment.put("html",buildHtml(comment.getJSONObject("content_value")));
                        }
                        callback.onSuccess(jsonArray);
                    }
                }else{
                    // On a false status, the server's "msg" text is passed to onError.
                    if(null!=callback)callback.onError(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
                if(null!=callback) callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 根据JSON内容构建div主体内容，最多取前三个键
     */
    private String buildHtml(JSONObject body){
        StringBuffer stringBuffer = new StringBuffer();
        if(null!=body){
            Set<String> keys = body.keySet();
            if(null!=keys&&keys.size()>0){
                // index counts every key visited, including keys that produce no output. The
                // fourth key appends an ellipsis and stops the loop. For keys a, b, c, d, only a,
                // b and c are rendered, followed by "<br/>...".
                int index = 0;
                for(String key:keys){
                    index++;
                    if(index>3){
                        stringBuffer.append("<br/>...");
                        break;
                    }
                    // Keys with null values or plain values such as strings or numbers add
                    // nothing, though they still count toward the limit of three.
                    if (null == body.get(key)) {

                    } else if (body.get(key) instanceof JSONArray) {
                        JSONArray array = body.getJSONArray(key);
                        StringBuffer arrayBuffer = new StringBuffer();
                        for (int i = 0; i < array.size(); i++) {
                            // Each array item is HTML-escaped, wrapped in bold grey text and
                            // followed by two non-breaking spaces.
                            arrayBuffer.append("<strong><font color='#999999'>").append(TextUtils.htmlEncode(String.valueOf(array.getString(i)))).append("</font></strong>&nbsp;&nbsp;");
                        }
                        stringBuffer.append("<div style='margin-left:0.5em'>").append("<h5>").append(TextUtils.htmlEncode(String.valueOf(key))).append("</h5>").append(arrayBuffer).append("</div>");
                    } else if (body.get(key) instanceof JSONObject) {
                        // Nested objects recurse, so the three-key limit applies separately at
                        // each level.
                        stringBuffer.append("<div style='margin-left:0.5em'>").append("<h5>").append(TextUtils.htmlEncode(String.valueOf(key))).append("</h5>").append(buildHtml(body.getJSONObject(key))).append("</div>");
                    }
                }
            }

        }
        // Null or empty input gives an empty string.
        return stringBuffer.toString();
    }

    @Override
    public void saveTemplate(Context context, JSONObject jsonObject) {
        if(null!=jsonObject){
            SharedPreferences sharedPreferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The template is stored as JSON text under a fixed key, and commit writes it
            // synchronously.
            editor.putString("user_choosed_template",jsonObject.toJSONString());
            editor.commit();
        }
    }

    @Override
    public JSONObject loadTemplate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence",Context.MODE_PRIVATE);
        String jsonObject = sharedPreferences.getString("user_choosed_template","");
        // An empty or missing stored value yields null rather than an empty object.
        if(!TextUtils.isEmpty(jsonObject)){
            return JSONObject.parseObject(jsonObject);
        }else{
            return null;
        }
    }
}
