/*
 * Backs the quick-phrase page. load copies the page settings from the launching Intent and the
 * logged-in user id from shared preferences, and later calls rely on that state. loadPhrases
 * fetches the user's phrases over HTTP into a cached list, and addPhrase checks a new phrase
 * against that list before posting it. The intended order is load before the network calls and
 * loadPhrases before addPhrase, so the duplicate check sees server data. createItem returns a new
 * item of a type only outside view mode, and comment and template handling is inherited from
 * CommentDataModel.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhrasePageModel extends CommentDataModel implements PhraseModel {
    public static final String TAG = "CommentPageModelImpl";
    /**
     * When true, viewMode blocks createItem. It is set only by load.
     */
    private boolean viewMode = false;
    private String currentTime;
    private String noteTitle;
    private String noteId;
    private String classId;
    private boolean isSyncClass = false;
    private String syncCode;
    /**
     * Caches the last non-empty server list and is read by addPhrase to reject duplicates.
     */
    private List<PhraseBean> phrases = new ArrayList<>();
    private String userId;

    @Override
    public void load(WeakReference<Activity> context, Intent intent, Callbacks.ResultCallback callback) {
        // Nothing is read, and the callback is not called, when the reference is null or the
        // activity is gone.
        if (null != context) {
            Activity activity = context.get();
            if (null != activity) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("elnoren_userinfo_share_prefrence",
                        Context.MODE_PRIVATE);
                viewMode = intent.getBooleanExtra("viewMode", false);
                currentTime = intent.getStringExtra("currentTime");
                noteTitle = intent.getStringExtra("noteTitle");
                noteId = intent.getStringExtra("noteId");
                classId = intent.getStringExtra("classId");
                isSyncClass = intent.getBooleanExtra("isSyncClass", false);
                syncCode = intent.getStringExtra("syncCode");
                userId = sharedPreferences.getString("login_user_id", "");
                // The callback receives the view-mode flag, which defaults to false when the
                // Intent lacks it.
                if (null != callback) callback.onSuccess(viewMode);
            }
        }
    }


    @Override
    public void loadPhrases(Callbacks.ResultCallback callback) {
        RequestParams request = new RequestParams("http://notes.example/newnote/selectquickphrase");
        // userId is null here if load has not run yet.
        request.addQueryStringParameter("userid", userId);
        Log.i(PhrasePageModel.TAG, request.toString());
        com.selnevio.core.xutils.x.http().get(request, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray data = jsonObject.getJSONArray("data");
                Log.i(PhrasePageModel.TAG, "Get Phrases by userid:" + data);
                // An empty or missing data array leaves the previous cache in place, and the
                // callback still receives that list.
                if (null != data && data.size() > 0) {
                    phrases.clear();
                    List<PhraseBean> phraseBeans = JSONArray.parseArray(data.toJSONString(), PhraseBean.class);
                    for (PhraseBean phraseBean : phraseBeans) {
                        // Phrases with empty content are dropped, so a server list of three items
                        // with one blank gives a cache of two.
                        if (!TextUtils.isEmpty(phraseBean.getContent()))
                            phrases.add(phraseBean);
                    }
                }
                // The same list object is passed every time, so the receiver sees later clear and
                // add calls on it.
                if (null != callback) callback.onSuccess(phrases);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(PhrasePageModel.TAG, ex.toString());
                if (null != callback) callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i(PhrasePageModel.TAG, "Get user's phrases end.");
            }
        });
    }

    @Override
    public void addPhrase(final String content, final Callbacks.ResultCallback callback) {
        // The checks run in order: empty, over 100 characters, then an exact duplicate of a cached
        // phrase. The first failure goes to onError, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            if (null != callback) callback.onError("评语不可为空");
            return;
        }

        // A 100-character phrase passes, and 101 characters are rejected.
        if (null != content && content.length() > 100) {
            if (null != callback) callback.onError("评语字数不能超过100");
            return;
        }

        // The comparison is exact and case-sensitive, and it covers only the phrases cached by the
        // last loadPhrases.
        for (int i = 0; i < phrases.size(); i++) {
            if (phrases.get(i).getContent().equals(content)) {
                if (null != callback) callback.onError("评语不可重复!");
                return;
            }
        }

        RequestParams httpRequest = new RequestParams("http://notes.example/newnote/addquickphrase");
        httpRequest.addParameter("userid", (Object) userId);
        httpRequest.addParameter("content", (Object) content);

        Log.i(PhrasePageModel.TAG, httpRequest.toString());

        com.selnevio.core.xutils.x.http().post(httpRequest, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                boolean statu = jsonObject.getBoolean("statu");
                // A false "statu" reports failure with the phrase in the message. The cache is
                // never updated here, so the new phrase reaches the duplicate check only after
                // loadPhrases runs again.
                if (!statu) {
                    if (null != callback) callback.onError("常用评语：[" + content + "] 保存失败！");
                    return;
                }
                // On success the callback receives the phrase text that was sent.
                if (null != callback) callback.onSuccess(content);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(PhrasePageModel.TAG, ex.toString());
                if (null != callback) callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i(PhrasePageModel.TAG, "Add one phrases request end.");
            }
        });
    }

    @Override
    public void createItem(VoiceNoteItem.Type type, Callbacks.ResultCallback callback) {
        // In view mode the callback is never called.
        if (!viewMode) {
            VoiceNoteItem item = new VoiceNoteItem();
            item.setFileType(type);
            if (null != callback) callback.onSuccess(item);
        }
    }
}
