/*
 * Saves the note the editor sends back in "data" into the local NoteRepository, then starts a sync
 * upload and closes the view with a success result. The content flags and HTML are packed into one
 * JSON string. Title, abstract, object value, user fields from shared preferences and the
 * manager's location fill the NoteInfo. Whether a note is created or updated depends on whether
 * the note manager holds a current note: a new note gets a fresh id and creation time, while an
 * existing one keeps both.
 */
package com.selnevio.recordereditor.activity.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.INoteDetailWebView;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class SaveNoteHandler implements ActionHandler {

    @Override
    public void handle(final Context context, JSONObject params, INoteDetailView noteView, NoteManagerView noteManager) {
        if (null != params && params.containsKey("data")) {
            Log.e("handleCallBack", params.toString());
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            JSONObject data = params.getJSONObject("data");
            JSONObject contentJson = new JSONObject();
            String title = data.getString("title");
            if (TextUtils.isEmpty(title)) {
                // An empty title is replaced by the localized note label, an underscore and the
                // current time in MM-dd HH:mm form.
                title = context.getResources().getString(R.string.text_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
            }

            // The flag values are copied as strings from data, except "islink", which is always
            // "0". The "content" entry holds the "html" field.
            contentJson.put("isvideo", data.getString("isvideo"));
            contentJson.put("isfile", data.getString("isfile"));
            contentJson.put("islink", "0");
            contentJson.put("ispic", data.getString("ispic"));
            contentJson.put("isaudio", data.getString("isaudio"));
            contentJson.put("isnote", data.getString("isnote"));
            contentJson.put("isplaintext", data.getString("isplaintext"));
            contentJson.put("content", data.getString("html"));
            //保存一个本地笔记
            NoteInfo noteInfo = new NoteInfo();
            NoteRepository repository = new NoteRepository(context);
            String noteId;
            if (noteManager.getCurrentNote() == null) {
                //创建模式
                noteId = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
                noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            } else {
                //更新模式
                noteInfo.setCreateTime(noteManager.getCurrentNote().getCreateTime());
                noteId = noteManager.getCurrentNote().getNoteId();
            }

            noteInfo.setNoteId(noteId);
            noteInfo.setTitle(title);
            noteInfo.setNoteType(((INoteDetailWebView) noteView).getNoteType());
            noteInfo.setAbstractText(data.getString("abstracttext"));
            noteInfo.setObjectvalue(data.getString("objectvalue"));
            // Missing preference values become empty strings.
            noteInfo.setUserId(preferences.getString("login_user_id", ""));
            noteInfo.setUsername(preferences.getString("login_user_personal_name", ""));
            noteInfo.setStatu(1);

            noteInfo.setContent(contentJson.toString());
            // Gps and geographyid are filled with the manager's coordinates and address.
            noteInfo.setGps(noteManager.getCoordinates());
            noteInfo.setGeographyid(noteManager.getAddress());
            // If findNote returns a record, it is deleted by id and the new NoteInfo is inserted.
            // Either way, each save ends with exactly one insert.
            if (repository.findNote(noteInfo) != null) {
                repository.deleteNote(noteInfo.getNoteId());
                repository.insertNote(noteInfo);
            } else {
                repository.insertNote(noteInfo);
            }
            // Sync starts only after the local insert and receives the id of the saved note. The
            // view is then finished with a true result and an empty Intent.
            UploadService.startSyncNote(context, noteId);
            ((INoteDetailWebView) noteView).finishWithResult(true, new Intent());
        }
    }

}
