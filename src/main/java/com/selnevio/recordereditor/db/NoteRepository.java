/*
 * Serves notes and related data from two sources: a local database opened once in the constructor,
 * and a set of HTTP endpoints for notes, mail binding, classroom sync codes, cloud resources,
 * feedback and crash reports. Most remote methods follow one shape: build RequestParams, send them
 * asynchronously, parse the String body with fastjson, and route the boolean 'statu' field to the
 * caller's ResultCallback as onSuccess or onFailure; cancel and finish events are ignored. Most
 * local methods catch DbException, print it and return null, false or nothing, so callers see
 * database errors only as missing data. The logged-in user id read from shared preferences scopes
 * both queries and requests. Listing merges server pages with local notes that are not yet at
 * status 2 or 5, writes the server copies back through syncNotes, and starts the upload of the
 * day's crash logs.
 */
package com.selnevio.recordereditor.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.AppPaths;
import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.entity.AudioRecordItem;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NetResource;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.utils.NoteDatabaseHolder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NoteRepository {

    /**
     * Database handle built once from the NoteDatabaseHolder config. Several audio-task methods
     * below open their own handle from the same config in a local variable that shadows this
     * field.
     */
    private DbManager dbManager;

    private static String dataManagerTag = "DATAMANAGER";

    /**
     * Used for shared preferences, string resources and the connectivity service; the constructor
     * keeps whatever Context it is given.
     */
    private Context context;

    /**
     * Opens the database handle right away, so a repository is ready for local queries as soon as
     * it is constructed.
     */
    public NoteRepository(Context context) {
        this.context = context;
        NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
        dbManager = x.getDb(
                userDatabase.getDaoConfig(context));

    }


    /**
     * Deletes a note for the current user. For ids starting with 'voice_' only the local row is
     * deleted, and its count decides the result: above zero goes to onSuccess with the count, zero
     * goes to onFailure. Other ids are deleted locally and then on the server, and the callback
     * reports the server's verdict rather than the local count.
     */
    public void deleteNoteRemote(final String noteId, final ResultCallback callback) {
        // A null or empty id touches neither the database nor the server and fails with the
        // id_is_not_empty string.
        if (!TextUtils.isEmpty(noteId)) {
            try {
                // Both deletes are filtered by the user id stored at login, so a row with the same
                // noteId but another userId is left in place.
                SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
                final String userId = preferences.getString("login_user_id", "");
                if (noteId.startsWith("voice_")) {
                    int deleteInt = dbManager.delete(NoteInfo.class,
                            WhereBuilder.b("noteId", "=", noteId).and("userId", "=", userId));
                    if (deleteInt > 0) {
                        callback.onSuccess(deleteInt);
                    } else {
                        callback.onFailure(context.getString(R.string.play_delete_failed));
                    }
                } else {
                    // The local row goes before the server answers, so a server failure still
                    // leaves the note gone from this device. The local count is not checked.
                    int deleteInt1 = dbManager.delete(NoteInfo.class,
                            WhereBuilder.b("noteId", "=", noteId).and("userId", "=", userId));
                    RequestParams httpRequest = new RequestParams("http://notes.example/newnote/delrecordnotelist"
                            + "?userid=" + userId + "&noteids=" + noteId);
                    // DELETE request with both ids in the query string; the answer comes back
                    // through the callback object below.
                    x.http().request(HttpMethod.DELETE, httpRequest, new Callback.CommonCallback() {
                        private void handleResponse(String responseInfo) {
                            // The body must be a JSON object with a boolean 'statu'; true gives
                            // onSuccess(1), false passes the server's 'msg' text to onFailure.
                            JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                            boolean isOk = jsonObject.getBoolean("statu");
                            if (isOk) {
                                callback.onSuccess(1);
                            } else {
                                callback.onFailure(jsonObject.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(final Throwable ex, final boolean isOnCallback) {
                            // Transport errors reach the caller as the exception's toString text.
                            callback.onFailure(ex.toString());
                        }

                        // A cancelled request calls neither callback method, so the caller gets no
                        // result at all.
                        @Override
                        public void onCancelled(final Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((String) result);
                        }
                    });
                }
            } catch (DbException ex) {
                ex.printStackTrace();
                callback.onFailure(context.getString(R.string.play_delete_failed));
            }
        } else {
            // Reached only for a null or empty id.
            callback.onFailure(context.getString(R.string.id_is_not_empty));
        }
    }

    /**
     * Inserts a new row. A DbException is printed and the caller is not told whether the row was
     * saved.
     */
    public void insertNote(NoteInfo noteInfo) {
        try {
            dbManager.save(noteInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by the given object's noteId alone, not by user. Returns null when no row matches
     * or the query throws.
     */
    public NoteInfo findNote(NoteInfo noteInfo) {
        NoteInfo info = null;
        try {
            info = dbManager.selector(NoteInfo.class).where("noteId", "=", noteInfo.getNoteId()).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Writes all columns of the row identified by the object; errors are only printed.
     */
    public void updateNote(NoteInfo noteInfo) {
        try {
            dbManager.update(noteInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void finishNote(NoteInfo noteInfo) {
        try {
            noteInfo.setStatu(2);
            noteInfo.setSynced(true);
            dbManager.saveOrUpdate(noteInfo);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the mail service for the addresses bound to the current user. The token goes in a
     * header and the user id in the query string; a true 'statu' passes the 'data' JSONArray to
     * onSuccess, otherwise the server 'msg' goes to onFailure.
     */
    public void getBindMail(String token, final ResultCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");

        RequestParams httpRequest = new RequestParams("http://bind.example/mail-apis/getBindMail");
        httpRequest.addHeader("token", token);

        httpRequest.addQueryStringParameter("userid", userId);

        x.http().request(HttpMethod.GET, httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    callback.onSuccess(jsonObject.getJSONArray("data"));
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                // Network errors are passed on as the exception text.
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Binds an address to the current user, sending user id, display name and mail as query
     * parameters of a POST. Success is reported with the fixed string 'Y', not with any response
     * data.
     */
    public void bindMail(String token, final String mail, final ResultCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        // The display name defaults to an empty string when none was stored, and is then sent as
        // such.
        final String userName = preferences.getString("login_user_personal_name", "");

        RequestParams httpRequest = new RequestParams("http://bind.example/mail-apis/userBindMail");
        httpRequest.addHeader("token", token);

        httpRequest.addQueryStringParameter("userid", userId);
        httpRequest.addQueryStringParameter("username", userName);
        httpRequest.addQueryStringParameter("mail", mail);
        x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    // The caller gets only 'Y'; any 'data' in the response is dropped.
                    callback.onSuccess("Y");
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Unbinds an address for the current user. Same request and result shape as bindMail, without
     * the user name.
     */
    public void deleteBindMail(String token, final String mail, final ResultCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");

        RequestParams httpRequest = new RequestParams("http://bind.example/mail-apis/deleteBindMail");
        httpRequest.addHeader("token", token);

        httpRequest.addQueryStringParameter("userid", userId);
        httpRequest.addQueryStringParameter("mail", mail);
        x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    callback.onSuccess("Y");
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Patches a stored note from a loose parameter map: recordFileUrl is written into the note's
     * JSON content, and statu and noteType replace their columns only when their keys are present.
     * Nothing is written when no row has the given noteId.
     */
    public void updateRecord(Map<String, Object> params, final ResultCallback callback) {
        try {
            String recordFileUrl = (String) params.get("recordFileUrl");
            String noteid = (String) params.get("noteId");
            // -1 means the key was absent, so a status of -1 cannot be set through this map.
            int statu = -1;
            if (params.containsKey("statu")) {
                // The cast unboxes an Integer; a Long or String value throws ClassCastException,
                // which is not caught here because only DbException is.
                statu = (int) params.get("statu");
            }
            String noteType = null;
            if (params.containsKey("noteType")) {
                noteType = (String) params.get("noteType");
            }
            NoteInfo noteInfo = dbManager.selector(NoteInfo.class).where("noteId", "=", noteid).findFirst();
            if (noteInfo != null) {
                String content = noteInfo.getContent();
                // Content is rewritten only when both the stored content and the new URL are
                // non-empty. For example, stored content with keys a and b and URL '/r.mp3'
                // becomes an object with a, b and recordFileUrl set to '/r.mp3'. An empty stored
                // content is never created from the URL alone.
                if (content != null && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(recordFileUrl)) {
                    // The stored content must parse as a JSON object; other text makes fastjson
                    // throw, and that exception is not caught here.
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    jsonObject.put("recordFileUrl", recordFileUrl);
                    String contentStr = jsonObject.toJSONString();
                    noteInfo.setContent(contentStr);
                }
                if (statu != -1) {
                    noteInfo.setStatu(statu);
                }
                if (noteType != null) {
                    noteInfo.setNoteType(noteType);
                }
                // One update writes every column of the loaded row, so the content, status and
                // type changes land together.
                dbManager.update(noteInfo);
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes only objectvalue and statu, plus content when the content already holds a non-empty
     * recordFileUrl. Other fields changed on the object in memory are not written. A null note is
     * ignored.
     */
    public void updateNoteState(NoteInfo noteInfo) {
        if (noteInfo != null) {
            try {
                String content = noteInfo.getContent();
                if (content != null && !TextUtils.isEmpty(content)) {
                    // As in updateRecord, the content must be a JSON object; a parse exception is
                    // not caught.
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    String filePath = jsonObject.getString("recordFileUrl");
                    if (!TextUtils.isEmpty(filePath)) {
                        dbManager.update(noteInfo, "content", "objectvalue", "statu");
                    } else {
                        dbManager.update(noteInfo, "objectvalue", "statu");
                    }
                } else {
                    dbManager.update(noteInfo, "objectvalue", "statu");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only the content column, and only when it is non-empty, so this method can never
     * clear a note's content.
     */
    public void updateNoteContent(NoteInfo noteInfo) {
        if (noteInfo != null) {
            try {
                String content = noteInfo.getContent();
                if (content != null && !TextUtils.isEmpty(content)) {
                    dbManager.update(noteInfo, "content");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets statu on every row with this noteId, whatever its user, without loading the rows first.
     */
    public void setNoteStatus(String noteId, int status) {
        try {
            dbManager.update(NoteInfo.class, WhereBuilder.b("noteId", "=", noteId)
                    , new KeyValue("statu", status));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when an active network exists and reports itself available; the server is not
     * contacted. getActiveNetworkInfo gives null when nothing is connected, hence the null check.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * Same lookup as findNote but takes the id directly; null on no match or on a database error.
     */
    public NoteInfo getNote(String noteId) {
        NoteInfo info = null;
        try {
            info = dbManager.selector(NoteInfo.class).where("noteId", "=", noteId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Resolves one note from the database or the server. The local path is taken for 'voice_' ids,
     * when the caller passes local=true, or when there is no network; even then a non-voice note
     * with empty content is fetched from the server. All other ids go straight to fetchRemoteNote.
     */
    public void getNoteDetail(Map<String, Object> params, final ResultCallback callback) {
        try {
            String noteId = (String) params.get("noteId");
            String noteType = (String) params.get("noteType");
            boolean isLocal = false;
            if (params.containsKey("local")) {
                // The cast unboxes a Boolean, so the 'local' value must be a Boolean.
                isLocal = (boolean) params.get("local");
            }
            // No network forces the local path even when the caller did not ask for it.
            if (!isNetworkAvailable()) {
                isLocal = true;
            }
            if (!TextUtils.isEmpty(noteId)) {
                if (noteId.startsWith("voice_") || isLocal) {
                    NoteInfo noteInfo = dbManager.selector(NoteInfo.class).where("noteId", "=", noteId).findFirst();
                    if (noteInfo != null) {
                        // Example: id 'abc' found locally with empty content is fetched from the
                        // server, while 'voice_abc' with empty content is returned as stored.
                        if (TextUtils.isEmpty(noteInfo.getContent()) && !noteId.startsWith("voice_")) {
                            fetchRemoteNote(noteId, noteType, callback);
                        } else {
                            // Success tolerates a null callback, while the failure branches call
                            // it without a null check.
                            if (callback != null) {
                                callback.onSuccess(noteInfo);
                            }
                        }
                    } else {
                        // A missing local row reports data_empty and does not try the server,
                        // unlike getClassNote.
                        callback.onFailure(context.getString(R.string.data_empty));
                    }
                } else {
                    fetchRemoteNote(noteId, noteType, callback);
                }
            } else {
                callback.onFailure(context.getString(R.string.id_empty));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the note tied to a class id for a given user. Unlike getNoteDetail, a missing local
     * row falls back to the server, so only a found row with content, or one whose id starts with
     * 'voice_', is answered locally.
     */
    public void getClassNote(Map<String, Object> params, final ResultCallback callback) {
        try {
            String classId = (String) params.get("classId");
            String userId = (String) params.get("userId");
            boolean isLocal = false;
            if (params.containsKey("local")) {
                isLocal = (boolean) params.get("local");
            }
            // No network forces the local lookup first.
            if (!isNetworkAvailable()) {
                isLocal = true;
            }
            if (!TextUtils.isEmpty(classId)) {
                if (isLocal) {
                    // The lookup matches both courseId and userId and takes the first row, so one
                    // note per class and user is assumed.
                    NoteInfo noteInfo = dbManager.selector(NoteInfo.class).where(
                            "courseId", "=", classId).and("userId", "=", userId).findFirst();
                    if (noteInfo != null) {
                        // The found row's noteId must be non-null for this startsWith test.
                        if (TextUtils.isEmpty(noteInfo.getContent()) && !noteInfo.getNoteId().startsWith("voice_")) {
                            fetchClassNote(classId, userId, callback);
                        } else {
                            if (callback != null) {
                                callback.onSuccess(noteInfo);
                            }
                        }
                    } else {
                        fetchClassNote(classId, userId, callback);
                    }
                } else {
                    fetchClassNote(classId, userId, callback);
                }

            } else {
                // A null or empty class id fails with id_empty.
                callback.onFailure(context.getString(R.string.id_empty));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one note from the server and stores it. Note types '2' and '6' are requested without
     * isupdate=true; every other type, null included, sends it.
     */
    private void fetchRemoteNote(final String noteId, final String noteType, final ResultCallback callback) {
        RequestParams httpRequest;

        if ("2".equals(noteType) || "6".equals(noteType)) {
            httpRequest = new RequestParams("http://notes.example/newnote/getnote" +
                    "?noteid=" + noteId);
        } else {
            httpRequest = new RequestParams("http://notes.example/newnote/getnote" +
                    "?noteid=" + noteId + "&isupdate=true");
        }
        x.http().get(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // fastjson maps the 'data' object onto NoteInfo by field name; the id is then
                    // forced to the requested noteId, status to 2 and synced to true, so the
                    // stored row carries the id the caller asked for.
                    NoteInfo noteInfo = JSONObject.parseObject(data.toJSONString(), NoteInfo.class);
                    noteInfo.setStatu(2);
                    noteInfo.setSynced(true);
                    noteInfo.setNoteId(noteId);
                    // The caller is answered before the row is saved, so a database read made
                    // inside onSuccess still sees the old row.
                    callback.onSuccess(noteInfo);
                    markSynced(noteInfo, noteType);
                } else {
                    // A false 'statu' passes the server 'msg' on, and nothing is stored.
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });

    }

    /**
     * Fetches the class note for a class and user. A false 'statu' is treated as no note yet: the
     * callback gets onSuccess(null) rather than onFailure, so callers must handle a null note.
     * Unlike fetchRemoteNote, the result is not written to the database.
     */
    public void fetchClassNote(final String classId, final String userId, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/newnote/getcdnote");
        httpRequest.addQueryStringParameter("classid", classId);
        httpRequest.addQueryStringParameter("userid", userId);
        x.http().get(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    NoteInfo noteInfo = JSONObject.parseObject(dataJsonObject.toJSONString(), NoteInfo.class);
                    // Status 2 and synced are set on the returned object only.
                    noteInfo.setStatu(2);
                    noteInfo.setSynced(true);
                    callback.onSuccess(noteInfo);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Sets the synced flag and inserts or replaces the row by its primary key.
     */
    private void markSynced(NoteInfo info, String noteType) {
        try {
            info.setSynced(true);
            dbManager.saveOrUpdate(info);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one page of the current user's notes. With isRefresh=true and a network, the page
     * comes from the compound search endpoint, is merged with local notes not at status 2 or 5 on
     * page 0, and is written back unless searching; otherwise the page is read from the database.
     * In both paths notes with an AudioTask row are given status 5 unless their status is 0.
     */
    public void listNotes(Map<String, Object> params, final ResultCallback callback) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = preferences.getString("login_user_id", "");
            final String userName = preferences.getString("login_user_personal_name", "");

            // currentPage counts from 0; both paging values must be present as Integers, or
            // unboxing throws an exception that is not caught here.
            final int currentPage = (Integer) params.get("currentPage");
            final int pageSize = (Integer) params.get("pageSize");
            boolean isNetwork = false;
            // isRefresh chooses the server; without it the local database answers.
            if (params.containsKey("isRefresh")) {
                isNetwork = (boolean) params.get("isRefresh");
            }
            final String keys = (String) params.get("keys");
            final String searchkeyword = (String) params.get("searchkeyword");
            boolean searchState = false;
            if (params.containsKey("isSearch")) {
                searchState = (boolean) params.get("isSearch");
            }
            // Copied into a final local so the anonymous callback below can read it.
            final boolean isSearch = searchState;
            // No network overrides isRefresh, so the same call quietly serves database rows
            // instead.
            if (!isNetworkAvailable()) {
                isNetwork = false;
            }
            if (isNetwork) {
                RequestParams httpRequest = new RequestParams("http://notes.example/newnote/compoundsearch");
                httpRequest.addBodyParameter("type", "0");
                httpRequest.addBodyParameter("userid", userId);
                // The server takes an item offset, not a page number: page 2 with size 20 sends
                // index 40 and limit 20.
                httpRequest.addBodyParameter("index", (currentPage * pageSize) + "");
                if (!TextUtils.isEmpty(keys)) {
                    httpRequest.addBodyParameter("keys", keys);
                }
                if (!TextUtils.isEmpty(searchkeyword)) {
                    httpRequest.addBodyParameter("searchkeyword", searchkeyword);
                }
                httpRequest.addBodyParameter("limit", pageSize + "");

                x.http().post(httpRequest, new Callback.CommonCallback() {
                    private void handleResponse(String responseInfo) {
                        JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                        boolean isOk = jsonObject.getBoolean("statu");
                        if (isOk) {
                            // The 'data' array is serialised again and parsed as a list of
                            // NoteInfo.
                            String dataStr = jsonObject.getJSONArray("data").toJSONString();
                            List<NoteInfo> dataList = JSONArray.parseArray(dataStr, NoteInfo.class);
                            Map<String, NoteInfo> uploadFailedListMap = new HashMap<>();

                            // On the first page, local notes not yet uploaded replace or precede the server's copies
                            if (currentPage == 0) {
                                try {
                                    if (!isSearch) {
                                        // Rows not at status 2 or 5 are collected by id, sorted by
                                        // updateTime then createTime, and each one's html file is
                                        // uploaded again with no callback. The statu column is
                                        // compared with string values here.
                                        List<NoteInfo> uploadFailedList = dbManager.selector(NoteInfo.class)
                                                .where("userId", "=", userId).and("statu", "!=", "2").and(
                                                        "statu", "!=", "5").orderBy("updateTime", true)
                                                .orderBy("createTime", true).findAll();
                                        if (uploadFailedList != null && uploadFailedList.size() > 0) {
                                            for (NoteInfo failedNoteInfo : uploadFailedList) {
                                                uploadFailedListMap.put(failedNoteInfo.getNoteId(), failedNoteInfo);
                                                // The upload result is dropped, but a successful
                                                // upload still submits an exception-log entry with
                                                // the file's address.
                                                uploadFile(AppPaths.getFilePath(failedNoteInfo.getNoteId(), "html"), null);
                                            }
                                        }
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            NoteInfo noteInfo;
                            // Each server note first gets status 2; when a local unfinished copy
                            // has the same id, that local copy takes its place in the list and its
                            // map entry is set to null to mark it used.
                            for (int i = 0; i < dataList.size(); i++) {
                                noteInfo = dataList.get(i);
                                noteInfo.setStatu(2);
                                if (uploadFailedListMap.containsKey(noteInfo.getNoteId())) {
                                    dataList.set(i, uploadFailedListMap.get(noteInfo.getNoteId()));
                                    uploadFailedListMap.put(noteInfo.getNoteId(), null);
                                } else {
                                    // Only server notes without a local copy are checked for an
                                    // AudioTask; such a note, now at status 2, becomes 5.
                                    if (hasAudioTask(noteInfo.getNoteId())) {
                                        if (noteInfo.getStatu() != 0) {
                                            noteInfo.setStatu(5);
                                        }
                                    }
                                    dataList.set(i, noteInfo);
                                }
                            }
                            // Local unfinished notes the server did not return are placed at the
                            // top. Each goes in at index 0, so they end up in reverse map order:
                            // if the map yields A then B, the list starts B, A. HashMap iteration
                            // order is not defined.
                            Iterator<String> iterator = uploadFailedListMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String failedNoteId = iterator.next();
                                NoteInfo failedNoteInfo = uploadFailedListMap.get(failedNoteId);
                                if (failedNoteInfo != null) {
                                    dataList.add(0, failedNoteInfo);
                                }
                            }


                            // The caller gets the merged list before anything is written back.
                            // Search results are never written back.
                            callback.onSuccess(dataList);
                            if (!isSearch) {
                                // Writes the page, local copies included, through syncNotes; the
                                // local copies have statuses other than 2 and 5, so existing rows
                                // are not replaced by them.
                                syncNotes(dataList);
                            }
                        } else {
                            // A false 'statu' passes the server 'msg' on.
                            callback.onFailure(jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(final Throwable ex, final boolean isOnCallback) {
                        callback.onFailure(ex.toString());
                    }

                    @Override
                    public void onCancelled(final Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((String) result);
                    }

                });

            } else {
                // Database page: offset and limit use the same arithmetic as the server request,
                // e.g. page 1 with size 20 skips 20 rows. Rows of every status are included.
                List<NoteInfo> dataList = dbManager.selector(NoteInfo.class)
                        .where("userId", "=", userId).orderBy("updateTime", true).offset(currentPage * pageSize).limit(pageSize)
                        .orderBy("createTime", true).findAll();
                NoteInfo noteInfo;
                if (dataList != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        noteInfo = dataList.get(i);
                        // Every note is checked for an AudioTask here; those not at status 0
                        // become 5 in the returned objects only, and the database is not changed.
                        if (hasAudioTask(noteInfo.getNoteId())) {
                            if (noteInfo.getStatu() != 0) {
                                noteInfo.setStatu(5);
                            }
                            dataList.set(i, noteInfo);
                        }
                    }
                }
                // The callback may be null on this path only.
                if (callback != null) {
                    callback.onSuccess(dataList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Runs after both paths, while the server request may still be pending, and also after a
        // DbException.
        reportCrashLogs();
    }

    /**
     * True when at least one AudioTask row has this noteId; a null id and a query error both give
     * false. It is called once per listed note, so a page of 20 notes costs 20 extra queries.
     */
    private boolean hasAudioTask(String noteId) {
        if (noteId != null) {
            NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
            DbManager dbManager = x.getDb(
                    userDatabase.getDaoConfig(context));
            try {
                AudioTask audioTask = dbManager.selector(AudioTask.class).where("noteId", "=", noteId).findFirst();
                if (audioTask != null) {
                    return true;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes server notes into the database. A note with no local row is always inserted as
     * synced. An existing row is replaced only when the incoming status is 2 or 5 and, when both
     * sides carry an updateTime, the incoming time is strictly later; equal times keep the local
     * row.
     */
    private void syncNotes(List<NoteInfo> dataList) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        try {
            for (NoteInfo noteInfo : dataList) {
                // Matched by noteId alone; the userId read above is not used in the match.
                NoteInfo noteInfoOld = dbManager.selector(NoteInfo.class).where("noteId", "=", noteInfo.getNoteId()).findFirst();
                if (noteInfoOld != null) {
                    if (noteInfoOld.getUpdateTime() != null && noteInfo.getUpdateTime() != null) {
                        // Times must follow 'yyyy-MM-dd HH:mm:ss'; a value that fails to parse
                        // skips that note and the loop goes on. Example: a server time one second
                        // later than the local one replaces the row, the same time does not.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date oldDate = formatter.parse(noteInfoOld.getUpdateTime());
                            Date newDate = formatter.parse(noteInfo.getUpdateTime());
                            if (newDate.getTime() > oldDate.getTime()) {
                                noteInfo.setSynced(true);
                                if (noteInfo.getStatu() == 2 || noteInfo.getStatu() == 5) {
                                    dbManager.saveOrUpdate(noteInfo);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When either time is missing, the row is replaced only if the server note
                        // has a time and status 2 or 5; the synced flag is not set on this path.
                        if (noteInfo.getUpdateTime() != null && (noteInfo.getStatu() == 2 || noteInfo.getStatu() == 5)) {
                            dbManager.saveOrUpdate(noteInfo);
                        }
                    }
                } else {
                    noteInfo.setSynced(true);
                    dbManager.save(noteInfo);
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the current user's row for this id. Returns true even when no row matched, false
     * only on a database error.
     */
    public boolean deleteNote(String noteid) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        String userId = preferences.getString("login_user_id", "");
        try {
            dbManager.delete(NoteInfo.class,
                    WhereBuilder.b("noteId", "=", noteid).and("userId", "=", userId));
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves a note to a new id: the current user's row is read, the old row is deleted, then the
     * copy is saved under newNoteId with status 2. Returns false when no old row exists, though
     * the delete is still attempted.
     */
    public boolean replaceNoteId(String oldNoteId, String newNoteId) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        String userId = preferences.getString("login_user_id", "");
        try {
            // The row must be read before deleteNote runs, because the delete removes it.
            NoteInfo noteInfo = dbManager.selector(NoteInfo.class).where("noteId", "=", oldNoteId).and("userId", "=", userId).findFirst();
            boolean deleteSuccess = deleteNote(oldNoteId);
            if (deleteSuccess && noteInfo != null) {
                noteInfo.setNoteId(newNoteId);
                noteInfo.setStatu(2);
                dbManager.saveOrUpdate(noteInfo);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues one upload item for a note at status 0. saveOrUpdate overwrites an existing row with
     * the same primary key instead of adding another.
     */
    public void addUploadTask(String noteId, String itemId, String localFilePath, boolean noteAudioFlag, boolean partAudio, int order) {
        UploadTask uploadTask = new UploadTask();
        uploadTask.setItemId(itemId);
        uploadTask.setNoteId(noteId);
        uploadTask.setLocalFilePath(localFilePath);
        uploadTask.setStatu(0);
        uploadTask.setNoteAudioFlag(noteAudioFlag);
        uploadTask.setPartAudio(partAudio);
        uploadTask.setOrder(order);
        try {
            dbManager.saveOrUpdate(uploadTask);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status 1 on the task that matches both noteId and itemId; a missing task is not an
     * error.
     */
    public void markUploadTaskFailed(String noteId, String itemId) {
        try {
            dbManager.update(UploadTask.class, WhereBuilder.b("noteId", "=", noteId).and("itemId", "=", itemId),
                    new KeyValue("statu", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the task's status into the row matched by its noteId and itemId; other fields on
     * the object are not written. A null task is ignored.
     */
    public void updateUploadTask(UploadTask uploadTask) {
        if (uploadTask != null) {
            try {
                dbManager.update(UploadTask.class,
                        WhereBuilder.b("noteId", "=", uploadTask.getNoteId()).and("itemId", "=", uploadTask.getItemId()),
                        new KeyValue("statu", uploadTask.getStatu()));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only this note's tasks flagged noteAudioFlag, leaving its other uploads queued.
     */
    public void deleteNoteAudioUploadTasks(String noteId) {
        try {
            dbManager.delete(UploadTask.class,
                    WhereBuilder.b("noteId", "=", noteId).and("noteAudioFlag", "=", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the single task matching both keys.
     */
    public void deleteUploadTask(String noteId, String itemId) {
        try {
            dbManager.delete(UploadTask.class, WhereBuilder.b("noteId", "=", noteId).and("itemId", "=", itemId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every upload task of the note, whatever its flags or status.
     */
    public void deleteUploadTasks(String noteId) {
        try {
            dbManager.delete(UploadTask.class, WhereBuilder.b("noteId", "=", noteId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * All tasks of the note; null on a database error, so callers must check for null.
     */
    public List<UploadTask> getUploadTasks(String noteId) {
        try {
            return dbManager.selector(UploadTask.class).where("noteId", "=", noteId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tasks of the note with exactly this status; null on a database error.
     */
    public List<UploadTask> getUploadTasksByStatus(String noteId, int status) {
        try {
            return dbManager.selector(UploadTask.class).where("noteId", "=", noteId).and("statu", "=", status).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first task matching both keys, or null when none matches or the query fails.
     */
    public UploadTask getUploadTask(String noteId, String itemId) {
        try {
            return dbManager.selector(UploadTask.class).where("noteId", "=", noteId).and("itemId", "=", itemId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Rows of one page of the cloud listing. */
    public static final int RESOURCE_PAGE_SIZE = 20;

    /**
     * One page (from 1) of the cloud files and folders: the children of folder ("" the root), the files of type (image,
     * doc, video, audio, other), the names holding keyword; a null filter is left out.
     */
    public void listResources(String folder, String type, String keyword, int page, final ResultCallback<List<NetResource>> callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/newnote/getresources");
        // Filters are kept as name and value pairs and a null value is skipped. Example: folder
        // "", type null, keyword "cv" and page 3 send folder, keyword, page=3 and limit=20, but no
        // type.
        String[] filters = {"folder", folder, "type", type, "keyword", keyword, "page", page + "", "limit", RESOURCE_PAGE_SIZE + ""};
        for (int i = 0; i < filters.length; i += 2) {
            if (filters[i + 1] != null) {
                httpRequest.addQueryStringParameter(filters[i], filters[i + 1]);
            }
        }
        x.http().get(httpRequest, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = JSONObject.parseObject((String) result);
                // getBooleanValue reads a missing 'statu' as false, while the getBoolean used by
                // the other handlers returns null for it.
                if (jsonObject.getBooleanValue("statu")) {
                    List<NetResource> resources = new ArrayList<>();
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.size(); i++) {
                        // Each array element is handed to NetResource as its JSON text.
                        resources.add(new NetResource(data.getJSONObject(i).toJSONString()));
                    }
                    callback.onSuccess(resources);
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                // Transport errors are replaced by the fixed load_failure string rather than the
                // exception text.
                callback.onFailure(context.getString(R.string.load_failure));
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Looks up class info for a sync code on behalf of the current user. The 'data' object goes to
     * onSuccess; a false status sends the server 'msg', and transport errors send the
     * get_info_error string.
     */
    public void getClassInfoBySyncCode(final String syncCode, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/getclassinfobysynccode");
        httpRequest.addBodyParameter("synccode", syncCode);
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        httpRequest.addBodyParameter("userid", userId);
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    callback.onSuccess(dataJsonObject);
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(context.getString(R.string.get_info_error));
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Fetches distributed contents for a sync code from the given offset. A false status is
     * reported with the local load_failure string, not the server message.
     */
    public void getDistributeContents(final String syncCode, final int offset, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/getdistributecontents");
        httpRequest.addBodyParameter("synccode", syncCode);
        httpRequest.addBodyParameter("offset", offset + "");
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    callback.onSuccess(dataJsonObject);
                } else {
                    callback.onFailure(context.getString(R.string.load_failure));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Creates a sync code for the current user. Success passes the whole response object, not only
     * 'data'; a false status gives the new_class_failure string.
     */
    public void makeClassSyncCode(final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/makeclasssynccode");
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        httpRequest.addBodyParameter("userid", userId);
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    callback.onSuccess(jsonObject);
                } else {
                    callback.onFailure(context.getString(R.string.new_class_failure));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Closes one sync code for the current user with closeall=false; the outcome is not reported
     * to anyone.
     */
    public void closeSyncClass(final String codeId) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/closesyncclass");
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        httpRequest.addBodyParameter("userid", userId);
        httpRequest.addBodyParameter("synccode", codeId);
        httpRequest.addBodyParameter("closeall", "false");
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Publishes a question for a sync code. Any non-null body is parsed and passed on whole
     * without checking 'statu', so callers must inspect the object themselves.
     */
    public void makeSubjectId(final String synccode, final int subjecttype, final String trueanswer, final String subjectnum, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/makesubjectid");
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        httpRequest.addBodyParameter("userid", userId);
        httpRequest.addBodyParameter("synccode", synccode);
        // The question type is sent as its decimal text.
        httpRequest.addBodyParameter("subjecttype", subjecttype + "");
        httpRequest.addBodyParameter("trueanswer", trueanswer);
        httpRequest.addBodyParameter("subjectnum", subjectnum);
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = null;
                if (responseInfo != null) {
                    jsonObject = JSONObject.parseObject(responseInfo);
                    callback.onSuccess(jsonObject);
                } else {
                    callback.onFailure(context.getString(R.string.publishing_failure));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Type 1 reads the message topic with key, offset and limit; any other type reads rolling
     * screen data for the sync code held in key and does not send limit. Both ways the parsed body
     * is passed on whole.
     */
    public void fetchSyncMessages(int type, int offset, int limit, final String key, final ResultCallback callback) {
        final String controlType;
        if (type == 1) {
            controlType = "messageconsumer";
        } else {
            controlType = "getrollingscreendata";
        }
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/" + controlType);
        if (type == 1) {
            httpRequest.addBodyParameter("topic", "SyncClassMessage");
            httpRequest.addBodyParameter("key", key);
            httpRequest.addBodyParameter("offset", offset + "");
            httpRequest.addBodyParameter("limit", limit + "");
        } else {
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = preferences.getString("login_user_id", "");
            // On this branch the user id goes in the query string while the other fields are body
            // parameters.
            httpRequest.addQueryStringParameter("userid", userId);
            httpRequest.addBodyParameter("synccode", key);
            httpRequest.addBodyParameter("offset", offset + "");
        }
        x.http().get(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = null;
                if (responseInfo != null) {
                    jsonObject = JSONObject.parseObject(responseInfo);
                    callback.onSuccess(jsonObject);
                } else {
                    callback.onFailure(context.getString(R.string.scroll_failure));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Asks whether a sync code exists; the parsed response is passed on without checking 'statu'.
     */
    public void isSyncCodeExist(String synccode, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/issynccodeexist");
        httpRequest.addBodyParameter("synccode", synccode);
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Ends answering for a question under a sync code. stoptime is the device clock in epoch
     * milliseconds, so the server sees the client's time. The parsed body is passed on whole.
     */
    public void stopAnswer(String synccode, String subjectid, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/stopanswer");
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        final String userName = preferences.getString("login_user_personal_name", "");
        httpRequest.addBodyParameter("synccode", synccode);
        httpRequest.addBodyParameter("subjectid", subjectid);
        httpRequest.addBodyParameter("userid", userId);
        httpRequest.addBodyParameter("stoptime", new Date().getTime() + "");
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * The topic argument is sent as the message key under the fixed topic SyncClassMessage, the
     * same topic that fetchSyncMessages reads with type 1.
     */
    public void sendSyncMessage(String topic, String value, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/productmessage");
        httpRequest.addBodyParameter("topic", "SyncClassMessage");
        httpRequest.addBodyParameter("key", topic);
        httpRequest.addBodyParameter("value", value);
        x.http().post(httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Replaces the note's audio list: existing rows are deleted, then one AudioRecordItem per path
     * is saved with a fresh dash-free UUID, status 0 and order equal to its list index. A null or
     * empty list leaves the old rows untouched.
     */
    public void saveNoteAudios(List<String> noteAudios, String noteId) {
        if (noteAudios != null && noteAudios.size() > 0) {
            try {
                List<AudioRecordItem> oldAudios = dbManager.selector(AudioRecordItem.class).where("noteId", "=", noteId).findAll();
                if (oldAudios != null && oldAudios.size() > 0) {
                    deleteNoteAudios(noteId);
                }
                AudioRecordItem audioRecordItem;
                String filePath;
                for (int i = 0; i < noteAudios.size(); i++) {
                    filePath = noteAudios.get(i);
                    audioRecordItem = new AudioRecordItem();
                    // A random UUID has 36 characters; removing its four dashes leaves 32 hex
                    // characters.
                    String audioId = UUID.randomUUID().toString().replaceAll("-", "");
                    audioRecordItem.setAudioId(audioId);
                    audioRecordItem.setNoteId(noteId);
                    audioRecordItem.setFilePath(filePath);
                    audioRecordItem.setStatu(0);
                    audioRecordItem.setOrder(i);
                    // Items are saved one by one, so a failure midway leaves the old rows deleted
                    // and only the earlier new items saved.
                    dbManager.save(audioRecordItem);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets statu on the item with this audioId.
     */
    public void updateNoteAudioStatus(String audioId, int status) {
        try {
            SqlInfo sqlInfo = new SqlInfo();
            dbManager.update(AudioRecordItem.class, WhereBuilder.b("audioId", "=", audioId), new KeyValue("statu", status));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are sorted by the order column written in saveNoteAudios; null on a database error.
     */
    public List<AudioRecordItem> getNoteAudios(String noteId) {
        List<AudioRecordItem> audios = null;
        try {
            audios = dbManager.selector(AudioRecordItem.class).where("noteId", "=", noteId).orderBy("order", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return audios;
    }

    public void deleteNoteAudios(String noteId) {
        try {
            SqlInfo sqlInfo = new SqlInfo();
            // Raw SQL is used here. The id goes through toSqlLiteral, so O'x becomes 'O''x', and a
            // null id becomes noteId=NULL, which matches no row in SQL.
            String sql = "delete from " + dbManager.getTable(AudioRecordItem.class).getName() + " where noteId=" + toSqlLiteral(noteId);
            sqlInfo.setSql(sql);
            dbManager.execNonQuery(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // Quotes a value for use inside a raw SQL statement.
    private static String toSqlLiteral(String value) {
        // DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles each single
        // quote inside it.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Asks for the newest version for platform type 2 and this app, sending the running version;
     * the 'data' array goes to onSuccess.
     */
    public void getLatestVersionInfo(String appVersion, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/newnote/getlatestvinfo");
        httpRequest.addQueryStringParameter("platformtype", "2");
        httpRequest.addQueryStringParameter("appname", "NoteWise");
        httpRequest.addQueryStringParameter("latestversion", appVersion);
        x.http().request(HttpMethod.GET, httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    callback.onSuccess(jsonObject.getJSONArray("data"));
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * All AudioTask rows for the note sorted by createTime; null for a null id or a database
     * error.
     */
    public List<AudioTask> getAudioTasks(String noteId) {
        List<AudioTask> audios = null;
        if (noteId != null) {
            NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
            DbManager dbManager = x.getDb(
                    userDatabase.getDaoConfig(context));
            try {
                audios = dbManager.selector(AudioTask.class).where("noteId", "=", noteId)
                        .orderBy("createTime", false).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return audios;
    }

    /**
     * The first AudioTask of the note with createTime sorted the other way round from
     * getAudioTasks. The query filters on noteId alone.
     */
    public AudioTask getLatestAudioTask(String noteId, String createTime) {
        AudioTask audio = null;
        if (noteId != null) {
            NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
            DbManager dbManager = x.getDb(
                    userDatabase.getDaoConfig(context));
            try {
                audio = dbManager.selector(AudioTask.class).where("noteId", "=", noteId)
                        .orderBy("createTime", true).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return audio;
    }

    /**
     * Sets status 1 on the task whose audioId equals startTime, since addAudioTask stores the
     * start time as audioId. Returns true also when no such task exists; false only for a null id
     * or a database error.
     */
    public boolean markAudioTaskFinished(String noteId, String startTime) {
        if (noteId != null) {
            NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
            DbManager dbManager = x.getDb(
                    userDatabase.getDaoConfig(context));
            try {
                AudioTask audio = dbManager.selector(AudioTask.class).where("noteId", "=", noteId)
                        .and("audioId", "=", startTime).findFirst();
                if (audio != null) {
                    audio.setStatu(1);
                    dbManager.saveOrUpdate(audio);
                }
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Records a task keyed by its start time as audioId, with createTime from the device's local
     * clock in 'yyyy-MM-dd HH:mm:ss' and status 0. saveOrUpdate replaces a task with the same key.
     * A null id writes nothing.
     */
    public void addAudioTask(String noteId, String startTime, String localPath, String pcmPath) {
        if (noteId != null) {
            NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
            DbManager dbManager = x.getDb(
                    userDatabase.getDaoConfig(context));
            try {
                AudioTask audio = new AudioTask();
                audio.setAudioId(startTime);
                audio.setNoteId(noteId);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                audio.setCreateTime(formatter.format(new Date()));
                audio.setLocalFilePath(localPath);
                audio.setLocalPcmFilePath(pcmPath);
                audio.setStatu(0);
                dbManager.saveOrUpdate(audio);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every task of the note. A null id does nothing and still returns true.
     */
    public boolean deleteAudioTasks(String noteId) {
        if (noteId != null) {
            NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
            DbManager dbManager = x.getDb(
                    userDatabase.getDaoConfig(context));
            try {
                dbManager.delete(AudioTask.class, WhereBuilder.b("noteId", "=", noteId));
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the user's notes that have at least one AudioTask row and a status other than 0,
     * newest update first, then newest creation. DISTINCT keeps a note with several tasks from
     * appearing more than once; columns are copied by name from the cursor into new NoteInfo
     * objects. The list is empty, not null, when nothing matches.
     */
    public List<NoteInfo> getAudioNotes(String userId) {
        List<NoteInfo> noteList = new ArrayList<>();
        NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
        DbManager dbManager = x.getDb(
                userDatabase.getDaoConfig(context));
        try {
            SqlInfo sqlInfo = new SqlInfo();
            // The user id passes through toSqlLiteral before it is placed in the raw SQL.
            sqlInfo.setSql("select distinct a.* from " + dbManager.getTable(NoteInfo.class).getName() + " a, "
                    + String.valueOf(dbManager.getTable(AudioTask.class))
                    + " b where a.noteId=b.noteId and  a.userId=" + toSqlLiteral(userId)
                    + " and a.statu!=0  order by a.updateTime desc,a.createTime desc");
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                // moveToFirst puts the cursor on row 0 and the loop advances getCount times, so
                // each row is read once; with no rows the loop body never runs.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    NoteInfo noteInfo = new NoteInfo();
                    dbManager.getTable(NoteInfo.class).tableIsExist();
                    noteInfo.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    noteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    // The courseId column fills the class id here; the single-note readers below
                    // do not copy it.
                    noteInfo.setClassid(cursor.getString(cursor.getColumnIndex("courseId")));
                    noteInfo.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    noteInfo.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    noteInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    noteInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    noteInfo.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    noteInfo.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    noteInfo.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    noteInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    noteInfo.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    noteInfo.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    noteInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    noteInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    noteInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    noteInfo.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    // issynced is stored as an integer, and only 1 counts as synced.
                    noteInfo.setSynced(cursor.getInt(cursor.getColumnIndex("issynced")) == 1);
                    noteInfo.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    noteInfo.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    noteList.add(noteInfo);
                    cursor.moveToNext();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noteList;
    }

    /**
     * The current user's most recently updated note that has an AudioTask, whatever its status.
     * Only the first row of the sorted join is read; null when there is none or on a database
     * error.
     */
    public NoteInfo getLatestAudioNote() {
        NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
        DbManager dbManager = x.getDb(
                userDatabase.getDaoConfig(context));
        try {
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            String userId = preferences.getString("login_user_id", "");
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql("select a.* from " + dbManager.getTable(NoteInfo.class).getName() + " a, "
                    + String.valueOf(dbManager.getTable(AudioTask.class))
                    + " b where a.noteId=b.noteId  and a.userId=" + toSqlLiteral(userId)
                    + " order by a.updateTime desc,a.createTime desc");
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    NoteInfo noteInfo = new NoteInfo();
                    dbManager.getTable(NoteInfo.class).tableIsExist();
                    noteInfo.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    noteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    noteInfo.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    noteInfo.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    noteInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    noteInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    noteInfo.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    noteInfo.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    noteInfo.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    noteInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    noteInfo.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    noteInfo.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    noteInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    noteInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    noteInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    noteInfo.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    noteInfo.setSynced(cursor.getInt(cursor.getColumnIndex("issynced")) == 1);
                    noteInfo.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    noteInfo.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    return noteInfo;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same query as the no-argument version, but for the given user id.
     */
    public NoteInfo getLatestAudioNote(String userId) {
        NoteDatabaseHolder userDatabase = NoteDatabaseHolder.getInstance();
        DbManager dbManager = x.getDb(
                userDatabase.getDaoConfig(context));
        try {
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql("select a.* from " + dbManager.getTable(NoteInfo.class).getName() + " a, "
                    + String.valueOf(dbManager.getTable(AudioTask.class))
                    + " b where a.noteId=b.noteId and a.userId=" + toSqlLiteral(userId)
                    + " order by a.updateTime desc,a.createTime desc");
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    NoteInfo noteInfo = new NoteInfo();
                    dbManager.getTable(NoteInfo.class).tableIsExist();
                    noteInfo.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    noteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    noteInfo.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    noteInfo.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    noteInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    noteInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    noteInfo.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    noteInfo.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    noteInfo.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    noteInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    noteInfo.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    noteInfo.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    noteInfo.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    noteInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    noteInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    noteInfo.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    noteInfo.setSynced(cursor.getInt(cursor.getColumnIndex("issynced")) == 1);
                    noteInfo.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    noteInfo.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    return noteInfo;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a word array for a class on behalf of the current user; nothing is reported back, and
     * a null classId sends nothing.
     */
    public void getWordCloud(final String classId, final String wordarray, final ResultCallback callback) {
        if (classId != null) {
            RequestParams httpRequest = new RequestParams("http://notes.example/logserver/getwordcloud");
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = preferences.getString("login_user_id", "");
            httpRequest.addBodyParameter("userid", userId);
            httpRequest.addBodyParameter("wordarrays", wordarray);
            httpRequest.addBodyParameter("classid", classId);
            x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback() {
                private void handleResponse(String responseInfo) {
                }

                @Override
                public void onError(final Throwable ex, final boolean isOnCallback) {
                }

                @Override
                public void onCancelled(final Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }
            });
        }
    }

    /**
     * Posts the feedback text, image list and phone number as query parameters of a POST. Success
     * gives 'Y', failure the server 'msg'.
     */
    public void sendFeedback(final String question, final String telephone, final String images, final ResultCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        RequestParams httpRequest = new RequestParams("http://notes.example/newnote/extend/feedback");
        httpRequest.addQueryStringParameter("userid", userId);
        httpRequest.addQueryStringParameter("question", question);
        httpRequest.addQueryStringParameter("images", images);
        httpRequest.addQueryStringParameter("telephone", telephone);
        x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    callback.onSuccess("Y");
                } else {
                    callback.onFailure(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }


    /**
     * Downloads url into savepath; the success result is cast to File and passed on as is.
     */
    public void downloadFile(final String url, String savepath, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams(url);
        httpRequest.setSaveFilePath(savepath);
        x.http().get(httpRequest, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                File jsonObject = (File) result;
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Multipart upload of the local file at the given path. With 'statu' true the 'data' string
     * goes to onSuccess. An empty path returns without calling the callback, and so does an empty
     * response body.
     */
    public void uploadExtensionFile(final String url, final ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new File(url).exists();
        RequestParams httpRequest = new RequestParams("http://notes.example/extention/fileupload");
        httpRequest.addParameter("file", new File(url));
        httpRequest.setMultipart(true);
        x.http().post(httpRequest, new Callback.ProgressCallback() {
            private void handleResponse(String responseInfo) {
                if (!TextUtils.isEmpty(responseInfo)) {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                    boolean isOk = jsonObject.getBoolean("statu");
                    if (isOk) {
                        callback.onSuccess(jsonObject.getString("data"));
                    } else {
                        callback.onFailure(jsonObject.getString("msg"));
                    }
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onFailure(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // Uploads a file and reports its download address to the exception log.
    public void uploadFile(final String url, final ResultCallback callback) {
        // An empty path returns at once and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new File(url).exists();
        RequestParams httpRequest = new RequestParams("https://203.0.113.10/file-apis/upload");
        httpRequest.addParameter("file", new File(url));
        httpRequest.setMultipart(true);
        x.http().post(httpRequest, new Callback.ProgressCallback() {
            private void handleResponse(String responseInfo) {
                if (!TextUtils.isEmpty(responseInfo)) {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                    // Both 'success' and 'exist' count as uploaded. The download address is the
                    // fixed prefix plus the returned objectid, and it is then sent through
                    // commitExceptionLog, whose outcome is what the callback sees.
                    if ("success".equals(jsonObject.getString("status")) || "exist".equals(jsonObject.getString("status"))) {
                        String fileUrl = "http://files.example/download/" +
                                jsonObject.getString("objectid");
                        commitExceptionLog(fileUrl, callback);
                    } else if (callback != null) {
                        callback.onFailure(jsonObject.getString("status"));
                    }
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors reach the callback only when one was given.
                if (callback != null) {
                    callback.onFailure(ex.toString());
                }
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
     * Posts an exception-log entry whose exceptioninfo is the uploaded file's address, stamped
     * with the device's local time, model, SDK level and release, and the app's version string.
     * The callback may be null; on success it receives the 'data' array.
     */
    public void commitExceptionLog(final String fileUrl, final ResultCallback callback) {
        RequestParams httpRequest = new RequestParams("http://notes.example/logserver/exlogcommit");
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = preferences.getString("login_user_id", "");
        final String userName = preferences.getString("login_user_personal_name", "");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Joined with commas: the model name, then the SDK level as text, then the release name.
        String osversion = android.os.Build.MODEL + "," +
                android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE;
        httpRequest.addBodyParameter("userid", userId);
        httpRequest.addBodyParameter("username", userName);
        httpRequest.addBodyParameter("occurrencetime", formatter.format(new Date()));
        httpRequest.addBodyParameter("exceptioninfo", fileUrl);
        httpRequest.addBodyParameter("clienttype", "1");
        httpRequest.addBodyParameter("osversion", osversion);
        httpRequest.addBodyParameter("appversion", context.getResources().getString(R.string.voice_note_version));
        x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback() {
            private void handleResponse(String responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                boolean isOk = jsonObject.getBoolean("statu");
                if (isOk) {
                    if (callback != null) {
                        callback.onSuccess(jsonObject.getJSONArray("data"));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(jsonObject.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                if (callback != null) {
                    callback.onFailure(ex.toString());
                }
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Posts statistics for a class on behalf of the current user. The response and any error are
     * ignored, and a null classId sends nothing.
     */
    public void saveCdNoteStatistics(String classId, String infor, String type, final ResultCallback callback) {
        if (classId != null) {
            RequestParams httpRequest = new RequestParams("http://notes.example/logserver/cdnotestaticsave");
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = preferences.getString("login_user_id", "");
            httpRequest.addBodyParameter("userid", userId);
            httpRequest.addBodyParameter("infos", infor);
            httpRequest.addBodyParameter("types", type);
            httpRequest.addBodyParameter("classid", classId);
            x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback() {
                private void handleResponse(String responseInfo) {
                }

                @Override
                public void onError(final Throwable ex, final boolean isOnCallback) {
                }

                @Override
                public void onCancelled(final Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }
            });
        }
    }

    // Uploads today's crash logs and deletes each one once it is reported.
    private void reportCrashLogs() {
        // Only files matching 'crash-' plus today's device date and '.log' are picked, so logs
        // from earlier days are not uploaded here.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long curDate = System.currentTimeMillis();
        String time = formatter.format(new Date());
        List<String> crashList = AppPaths.listFiles("crash-" + time, ".log");
        if (crashList != null && crashList.size() > 0) {
            for (int i = 0; i < crashList.size(); i++) {
                final String path = crashList.get(i);
                // Each log is uploaded on its own and deleted only after its exception-log entry
                // succeeds, so a log that fails stays for the next listNotes call on the same day.
                uploadFile(crashList.get(i), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        AppPaths.deleteFile(path);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }
    }

    /**
     * Same upload as reportCrashLogs, but it reports to the caller: 'NULL' when there is nothing
     * to send, otherwise one onSuccess('Y') or onFailure per file. With three logs the callback
     * can fire up to three times.
     */
    public void reportCrashLogsWithCallback(final ResultCallback callback) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long curDate = System.currentTimeMillis();
        String time = formatter.format(new Date());
        List<String> crashList = AppPaths.listFiles("crash-" + time, ".log");
        if (crashList == null || crashList.isEmpty()) {
            callback.onSuccess("NULL");
            return;
        }
        if (crashList != null && crashList.size() > 0) {
            for (int i = 0; i < crashList.size(); i++) {
                final String path = crashList.get(i);
                uploadFile(crashList.get(i), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        AppPaths.deleteFile(path);
                        callback.onSuccess("Y");
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Upload failures and exception-log failures both arrive here as their
                        // message text.
                        callback.onFailure(msg);
                    }
                });
            }
        }
    }

}
