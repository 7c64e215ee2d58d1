/*
 * Runs a voice-note editing session. startShare does one of three things: it creates a new note
 * with a fresh voice_ id and starts recording, it restores rows from a serialized temp file, or it
 * loads a stored note through NoteRepository. Each path binds RecorderService through a
 * NoteServiceConnection, which stores the binder, forwards progress and state changes to the
 * ShareResultListener, and drives the service's start, resume and toggle calls. Rows live in
 * noteItems, title first, with DIVIDER rows carrying start times; insertItem and rebuildDividers
 * keep that order, and persistItems writes the list to a temp file that restoreRecording reads
 * back. startShare must run first, since every other method depends on the noteId and repository
 * it sets.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.AppPaths;
import com.selnevio.listener.RecordListener;
import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.ex.DbException;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.NoteDatabaseHolder;
import com.selnevio.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements ShareLauncher so a host screen can open an editing session and later read the note
 * id; each field holds state for a single session.
 */
public class VoiceNotePresenter implements ShareLauncher{
    /**
     * Holds the note returned by the repository; loadNote and restoreRecording set it, but
     * createNote does not.
     */
    private NoteInfo currentNote;
    private boolean noteCreated = false;
    /**
     * Holds the recording length as text. It stays empty for a new note, which is why the first
     * divider of a new note gets an empty start time.
     */
    private String durationText = "";
    /**
     * Set in onServiceConnected and cleared on disconnect; insertItem checks it to decide whether
     * to override the requested index.
     */
    RecorderService.RecorderBinder recorderBinder = null;
    private String title;
    /**
     * Holds the most recent connection; every path that binds the service replaces it with a new
     * one.
     */
    NoteServiceConnection connection;
    private List<VoiceNoteItem> noteItems = new ArrayList<>();
    private String noteId;
    /**
     * Index of the row insertItem last placed; while the recorder is bound but not started, new
     * rows go after it, before the next divider.
     */
    private int lastInsertedIndex = 0;
    private String recordFileUrl;
    /**
     * When this is true at bind time, the connection makes an extra resumeRecording call.
     */
    private boolean stopRequested = false;
    private NoteRepository noteLoader;

    /**
     * Makes concurrent persistItems calls take turns writing the temp file.
     */
    private Object lock = new Object();

    /**
     * An empty shareContent starts a new recording note; otherwise shareContent is the note id,
     * and the note is loaded only when noteobj is false, from the temp file when isSdcard is true
     * and from the repository otherwise. noteId is assigned even when the activity reference or
     * its target is null and nothing else happens.
     */
    @Override
    public void startShare(WeakReference<Activity> activity, String shareContent, boolean noteobj, boolean isSdcard, boolean isLocal, String userId, String chatId, ShareResultListener listener) {
        this.noteId = shareContent;
        if(activity!=null){
            Activity host = activity.get();
            if(host!=null){
                // The repository is built from the live activity on each call; both load paths use
                // it.
                noteLoader = new NoteRepository(host);
                if (TextUtils.isEmpty(noteId)) {
                    // A new note binds with stopOnConnect true, so on connect the service gets
                    // startRecording followed by resumeRecording.
                    connection = new NoteServiceConnection(activity, true, 0, null, null, false,listener);
                    // Gives the id the voice_ prefix; restoreRecording accepts a note with no
                    // content only when its id has this prefix.
                    noteId = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
                    //启动录音
                    Intent serviceIntent = new Intent(host, RecorderService.class);
                    // The service is started as well as bound, so its life is not tied only to
                    // this binding.
                    host.startService(serviceIntent);
                    host.bindService(new Intent(host, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
                    // A new note opens with an empty title row at index 0, which rebuildDividers
                    // skips and insertItem treats as the head.
                    VoiceNoteItem titleItem = new VoiceNoteItem();
                    titleItem.setFileType(VoiceNoteItem.Type.TITLE);
                    titleItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                    noteItems.add(titleItem);
                    // The binder is still null here and index equals size 1, so the divider is
                    // appended and an empty TEXT row follows. The rows become title, divider,
                    // text, with lastInsertedIndex 2. listener must be non-null, since insertItem
                    // calls onCode on it directly.
                    insertItem(VoiceNoteItem.Type.DIVIDER, null, durationText, true, noteItems.size(),listener);
                    // Saves the database record under the same noteId after the rows are set up.
                    createNote(host, userId, chatId);
                } else {
                    //加载笔记编辑
                    if(!noteobj){
                        if(isSdcard){
                            // The restore path first reads unsaved rows from the temp file, then
                            // reloads the note.
                            restoreRecording(activity,isLocal,listener);
                        }else{
                            // Only the repository path sends onShow; the restore path sends
                            // onDismiss instead.
                            if(listener!=null) {
                                listener.onShow();
                            }
                            loadNote(activity,isLocal,listener);
                        }
                    }
                   }
                }
            }
        }

    @Override
    public String getNoteId() {
        // Null before startShare runs; after that it is the passed id or the generated voice_ id.
        return noteId;
    }

    /**
     * Fetches the note with noteType 2 and the local flag. On success it derives the audio file
     * path, reports the duration, and binds the recorder with that file. It then fills noteItems
     * with a title row plus the rows stored under noteObjects. Several branches call the listener
     * without a null check, so callers must pass one.
     */
    private void loadNote(WeakReference<Activity> activityRef,boolean isLocal,ShareResultListener listener) {
        Map<String,Object> params = new HashMap<>();
        params.put("noteId",noteId);
        params.put("local",isLocal);
        params.put("noteType", "2");
        noteLoader.getNoteDetail(params, new com.selnevio.recordereditor.callback.ResultCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo noteInfo) {
                try{
                if(noteInfo!=null){
                    currentNote = noteInfo;
                    String content = noteInfo.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // The content is a JSON object holding recordTime in seconds,
                        // recordFileUrl and the noteObjects array.
                        JSONObject jsonObject = JSONObject.parseObject(content);
                        String noteId = noteInfo.getNoteId();
                        // Prefers the update time and falls back to the create time. The text must
                        // match yyyy-MM-dd HH:mm:ss; otherwise parse throws ParseException, which
                        // is only logged and ends this callback with no listener call.
                        String timeStr = TextUtils.isEmpty(noteInfo.getUpdateTime())
                                ? noteInfo.getCreateTime() : noteInfo.getUpdateTime();
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStr);
                        SimpleDateFormat sdf = new SimpleDateFormat("");
                        String recordName = sdf.format(date);
                        // Builds the fallback local path from the record directory, the note id,
                        // an underscore and the formatted time.
                        String localUrl = AppPaths.getRecordDir() + noteId + "_" + recordName +"";
                        // Converts seconds to milliseconds, so 75 becomes 75000; a missing key
                        // gives 0.
                        long recordTime = jsonObject.containsKey("recordTime") ?
                                jsonObject.getLong("recordTime") * 1000 : 0;//毫秒
                        String recordFileUrl = jsonObject.getString("recordFileUrl");
                        String fileUrl = "";
                        //设置播放文件地址
                        if (noteInfo.getStatu() == 1) {
                            if (recordFileUrl != null && !recordFileUrl.toLowerCase().startsWith("http")) {
                                fileUrl = recordFileUrl;
                            } else {
                                fileUrl = localUrl;
                            }
                        } else if (noteInfo.getStatu() == 0) {
                            if (recordFileUrl != null && !recordFileUrl.toLowerCase().startsWith("http")) {
                                fileUrl = recordFileUrl;
                            } else {
                                fileUrl = localUrl;
                            }
                        } else {
                            fileUrl = localUrl;
                        }
                        //判断播放文件是否存在
                        boolean exist = new File(fileUrl).exists();
                        if (!exist) {
                            listener.onMessage("音频文件不存在！", true);
                        }
                        if (TextUtils.isEmpty(recordFileUrl)) {
                            listener.onMessage("音频文件不存在！", true);
                        }
                        VoiceNotePresenter.this.recordFileUrl = recordFileUrl;
                        title = noteInfo.getTitle();
                        // Turns the millisecond count into text; toMillis converts that text back
                        // for the listener's numeric argument.
                        durationText = TimeUtils.formatDuration(recordTime);
                        if(listener!=null) {
                            listener.onResult(TimeUtils.toMillis(durationText),durationText);
                        }

                        // With both flags false, connecting starts the service on the chosen file,
                        // the stored URL and the stored length, then toggles it.
                        connection = new NoteServiceConnection(activityRef, false,
                                recordTime, fileUrl, recordFileUrl, false,listener);
                        if(activityRef!=null){
                            Activity activity = activityRef.get();
                            if(activity!=null){
                                Intent serviceIntent = new Intent(activity, RecorderService.class);
                                activity.startService(serviceIntent);
                                activity.bindService(new Intent(activity, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
                            }
                        }

                        // The title row takes index 0 and carries the loaded NoteInfo itself.
                        VoiceNoteItem titleItem = new VoiceNoteItem();
                        titleItem.setFileType(VoiceNoteItem.Type.TITLE);
                        titleItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                        titleItem.setFileContent(title);
                        titleItem.setNoteInfo(noteInfo);
                        noteItems.add(titleItem);

                        // Re-serializes noteObjects and parses it into VoiceNoteItem rows appended
                        // after the title.
                        JSONArray noteobj = jsonObject.getJSONArray("noteObjects");
                        if (noteobj != null && noteobj.size() > 0) {
                            noteItems.addAll(JSONArray.parseArray(noteobj.toJSONString(), VoiceNoteItem.class));
                        }
                        // Dividers are rebuilt before onRetry so the listener sees the final row
                        // order.
                        rebuildDividers();
                        if(listener!=null) {
                            listener.onRetry();
                        }
                        // Writes the rebuilt list to the temp file on a separate thread so a later
                        // restore can read it.
                        persistItemsAsync();
                        listener.onLoaded(noteInfo);
                    } else {
                        listener.onMessage("",true);
                    }
                }else{
                    listener.onMessage("",true);
                }
                }catch(ParseException e){
                    e.printStackTrace();
                }
                }

            @Override
            public void onError(String msg) {listener.onError(msg);}
        });
    }
    /** The rows being edited: the note's title row, then its items. */
    public List<VoiceNoteItem> getNoteItems() {
        // Returns the live list, not a copy, so a caller's edits affect insertItem,
        // rebuildDividers and persistItems.
        return noteItems;
    }

    /**
     * Starts a new thread on each call; overlapping writes are serialized by the lock in
     * persistItems.
     */
    private void persistItemsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                persistItems();
            }
        }).start();
    }

    /** Writes the rows to the note's temp file, which a restore reads back. */
    public void persistItems() {
                // Replaces noteId.tmp in the temp directory with the whole list, serialized as one
                // VoiceNoteItem array. restoreRecording casts the object it reads to exactly that
                // type, so the writer and reader must change together. IO errors are only logged.
                synchronized (lock) {
                    // 将列表内容写入文件
                    String temp = AppPaths.getTempDir()+noteId+".tmp";
                    final File file = new File(temp);
                    // Deleting first means a failed open leaves no file at all rather than the
                    // previous list.
                    if(file.exists()){
                        file.delete();
                    }
                    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                        // Written as an array because the reader casts the stored object back to
                        // VoiceNoteItem[].
                        VoiceNoteItem[] itemarr = new VoiceNoteItem[noteItems.size()];
                        noteItems.toArray(itemarr);
                        oos.writeObject(itemarr);// 写入
                        oos.flush();
                        oos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
    }

    /**
     * Walks the rows from index 1, skipping the title, so each row ends up under a divider
     * carrying its start time. A divider with the same time as the previous divider is removed. A
     * non-divider row whose time differs from the last divider, or that comes before any divider,
     * gets a new divider inserted before it. The local dividers list records index, startTime and
     * endTime but is discarded at the end.
     */
    private void rebuildDividers() {
        List<Map<String, Object>> dividers = new ArrayList<>();
        HashMap<String, List<VoiceNoteItem>> hashMap = new HashMap<>();
        for (int i = 1; i < noteItems.size(); i++) {
            VoiceNoteItem item = noteItems.get(i);
            // Rows parsed without an id get a fresh random one here.
            if (item.getId() == null) {
                item.setId(UUID.randomUUID().toString().replaceAll("-",""));
                noteItems.set(i,item);
            }
            if (item.getFileType() == VoiceNoteItem.Type.DIVIDER) {
                Map<String, Object> current = new HashMap<>();
                String startTime = item.getStartTime();
                current.put("index", i);
                long millis = TimeUtils.toMillis(startTime);
                current.put("startTime", millis);
                if(dividers.size()>0){
                    Map<String, Object> lastDivider = dividers.get(dividers.size() - 1);
                    long last = (long) lastDivider.get("startTime");
                    // Removes the duplicate divider and steps i back, so the row that slides into
                    // its place is still visited.
                    if(last == millis){
                        noteItems.remove(i);
                        i--;
                        continue;
                    }
                    // Ends the previous divider's span one second before this one starts; a
                    // divider at 10000 gives 9000.
                    lastDivider.put("endTime",TimeUtils.toMillis(startTime) - 1000);
                    dividers.set(dividers.size()-1,lastDivider);
                }
                dividers.add(current);
            } else {
                // For example, rows title, text@5000, text@5000, text@10000 become title,
                // div@5000, text, text, div@10000, text: the second text matches and is skipped,
                // and the third gets a new divider.
                if (dividers.size() > 0) {
                    Map<String, Object> lastDivider = dividers.get(dividers.size() - 1);
                    long last = (long) lastDivider.get("startTime");
                    // A row at the last divider's time already belongs under it, so nothing is
                    // inserted.
                    if (last == TimeUtils.toMillis(item.getStartTime())) {
                        continue;
                    }
                    lastDivider.put("endTime", TimeUtils.toMillis(item.getStartTime()) - 1000);
                    dividers.set(dividers.size() - 1, lastDivider);
                    Map<String, Object> current = new HashMap<>();
                    String startTime = item.getStartTime();
                    current.put("index", i);
                    current.put("startTime", TimeUtils.toMillis(startTime));
                    dividers.add(current);
                    //插入当前时间分隔符
                    VoiceNoteItem divider = new VoiceNoteItem();
                    divider.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                    divider.setFileType(VoiceNoteItem.Type.DIVIDER);
                    divider.setStartTime(startTime);
                    noteItems.add(i, divider);
                } else {
                    // Content that appears before any divider gets a divider of its own at its
                    // start time.
                    Map<String, Object> current = new HashMap<>();
                    String startTime = item.getStartTime();
                    current.put("index", i);
                    current.put("startTime", TimeUtils.toMillis(startTime));
                    dividers.add(current);
                    //插入当前时间分隔符
                    VoiceNoteItem divider = new VoiceNoteItem();
                    divider.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                    divider.setFileType(VoiceNoteItem.Type.DIVIDER);
                    divider.setStartTime(startTime);
                    noteItems.add(i, divider);
                }
                // Inserting the divider at i pushed the current row to i+1; this step plus the
                // loop's own step resume after that row.
                i++;
            }
        }
    }

    /**
     * Holds the settings for one bind. On connect it installs a RecordListener that forwards
     * progress and state changes. It then calls startRecording, adds resumeRecording calls when
     * the flags ask for them, and finishes with toggleRecording. The activity is held weakly; if
     * it has been cleared, onServiceConnected returns without even storing the binder.
     */
    class NoteServiceConnection implements ServiceConnection {
        private WeakReference<Activity> activityRef;
        private boolean stopOnConnect = false;
        private long recordTime = 0;
        private String filePath;
        private String fileUrl;
        /**
         * The constructor never sets this, so startRecording runs on every connection.
         */
        private boolean skipStart = false;
        private boolean resumeRecording = false;
        private ShareResultListener listener;

        public NoteServiceConnection(WeakReference<Activity> activityRef, boolean stopOnConnect,
                                     long recordTime, String filePath, String fileUrl, boolean resumeRecording,ShareResultListener listener) {
            this.activityRef = activityRef;
            this.stopOnConnect = stopOnConnect;
            this.recordTime = recordTime;
            this.filePath = filePath;
            this.fileUrl = fileUrl;
            this.resumeRecording = resumeRecording;
            this.listener = listener;
        }

        /**
         * Marks the method for lint as needing API level 18 or later.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Stored on the outer presenter so insertItem can read the service status.
            recorderBinder = (RecorderService.RecorderBinder) service;
            recorderBinder.getService().setRecordCallback(new RecordListener() {
                @Override
                public void onAudioData(byte[] data, int offset, int rate) {

                }

                @Override
                public void onProgress(long time, String timeText) {
                    if(listener!=null){
                        listener.onResult(time, timeText);
                    }
                }

                @Override
                public void onComplete(String message, String extra) {

                }

                @Override
                public void onException(boolean enabled) {
                    if(listener!=null){
                        listener.onToggle(enabled);
                    }
                }
            });
            // Passes the note id, file path, stored URL, length and resume flag chosen by
            // whichever path built this connection.
            if (!skipStart) {
                recorderBinder.getService().startRecording(noteId, filePath, fileUrl, recordTime, resumeRecording);
            }
            // stopOnConnect and the presenter's stopRequested each add a resumeRecording call
            // after the start.
            if (stopOnConnect) {
                recorderBinder.getService().resumeRecording(noteId);
            }
            if (stopRequested) {
                recorderBinder.getService().resumeRecording(noteId);
            }
            // Toggles the recorder on every connection, after the start and any resume calls.
            recorderBinder.getService().toggleRecording();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, insertItem goes back to using the requested index.
            recorderBinder = null;
        }
    }
    /**
     * Saves a new record through the DbManager from NoteDatabaseHolder, with the generated noteId,
     * status 5, noteType 2, the user id and the chat id stored as username. saveOrUpdate
     * overwrites an existing record with the same id. A DbException is only logged, and
     * noteCreated is already true by then.
     */
    private void createNote(Activity activity, String userId, String chatId) {
        noteCreated = true;
        DbManager db = com.selnevio.core.xutils.x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(activity));
        try {
            NoteInfo noteInfo = new NoteInfo();
            SimpleDateFormat format = new SimpleDateFormat("");
            String nowtime = format.format(new Date());
            // The title is built from the current time and is also kept in the title field.
            title = nowtime + ""+"";
            noteInfo.setTitle(title);
            noteInfo.setNoteId(noteId);
            noteInfo.setStatu(5);
            noteInfo.setNoteType("2");
            noteInfo.setUserId(userId);
            noteInfo.setUsername(chatId);
            db.saveOrUpdate(noteInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the listener's view, then on the UI thread replaces noteItems with the temp file's
     * array if the file exists. It then reloads the note and rebinds the recorder with
     * resumeRecording true. Unlike loadNote, it keeps the restored rows as they are, with no added
     * title row and no divider rebuild.
     */
    private void restoreRecording(WeakReference<Activity> activityRef,boolean isLocal,ShareResultListener listener) {
        Log.i("RecorderEditorActivity","restoreRecordingData");
        if(listener!=null){
            listener.onDismiss();
        }
        if(activityRef!=null){
            Activity host = activityRef.get();
            if(host!=null){
                // Both the file read and the repository request start from the UI thread.
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //读取未保存的文稿数据
                        String temp = AppPaths.getTempDir()+noteId+".tmp";
                        final File file = new File(temp);
                        if(file.exists()){
                            Log.i("RecorderEditorActivity","restoreFile.exists");
                            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                                VoiceNoteItem[] itemarr =  (VoiceNoteItem[]) ois.readObject();// 读取序列化的数据
                                // A readable array replaces the whole list; a read error is only
                                // logged and the current list is kept.
                                if(itemarr!=null){
                                    noteItems.clear();
                                    List<VoiceNoteItem> list = Arrays.asList(itemarr);
                                    noteItems.addAll(list);
                                    listener.onRetry();
                                }
                                ois.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        //重新加载笔记数据
                        Map<String,Object> params = new HashMap<>();
                        params.put("noteId",noteId);
                        params.put("local",isLocal);
                        params.put("noteType", "2");
                        noteLoader.getNoteDetail(params, new com.selnevio.recordereditor.callback.ResultCallback<NoteInfo>() {
                            @Override
                            public void onSuccess(NoteInfo noteInfo) {
                                Log.i("RecorderEditorActivity",JSON.toJSONString(noteInfo));
                                try {
                            if(noteInfo!=null){
                                currentNote = noteInfo;
                                String content = noteInfo.getContent();
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject jsonObject = JSONObject.parseObject(content);

                                    String recordFileUrl = jsonObject.getString("recordFileUrl");
                                    // With no recording URL there is nothing to play back, so the
                                    // service binds with no file and length 0, still resuming.
                                    if(TextUtils.isEmpty(recordFileUrl)){
                                        connection = new NoteServiceConnection(activityRef, false, 0L, null, null, true,listener);
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if(activity!=null){
                                                Intent serviceIntent = new Intent(activity, RecorderService.class);
                                                activity.startService(serviceIntent);
                                                activity.bindService(new Intent(activity, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
                                            }
                                        }
                                    }else{
                                        String noteId = noteInfo.getNoteId();
                                        String timeStr = TextUtils.isEmpty(noteInfo.getUpdateTime())
                                                ? noteInfo.getCreateTime() : noteInfo.getUpdateTime();
                                        // Uses the same time parsing and path choice as loadNote;
                                        // a ParseException here ends the callback before any bind.
                                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStr);
                                        SimpleDateFormat sdf = new SimpleDateFormat("");
                                        String recordName = sdf.format(date);
                                        String localUrl = AppPaths.getRecordDir() + noteId + "_" + recordName +"";
                                        long recordTime = jsonObject.containsKey("recordTime") ?
                                                jsonObject.getLong("recordTime") * 1000 : 0;//毫秒
                                        durationText = TimeUtils.formatDuration(recordTime);
                                        listener.onResult(TimeUtils.toMillis(durationText),durationText);
                                        String fileUrl = "";
                                        //设置播放文件地址
                                        if (noteInfo.getStatu() == 1) {
                                            if (recordFileUrl != null && !recordFileUrl.toLowerCase().startsWith("http")) {
                                                fileUrl = recordFileUrl;
                                            } else {
                                                fileUrl = localUrl;
                                            }
                                        } else if (noteInfo.getStatu() == 0) {
                                            if (recordFileUrl != null && !recordFileUrl.toLowerCase().startsWith("http")) {
                                                fileUrl = recordFileUrl;
                                            } else {
                                                fileUrl = localUrl;
                                            }
                                        } else {
                                            fileUrl = localUrl;
                                        }

                                        VoiceNotePresenter.this.recordFileUrl = recordFileUrl;
                                        connection = new NoteServiceConnection(activityRef, false,
                                                recordTime, fileUrl, recordFileUrl, true,listener);
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if(activity!=null){
                                                Intent serviceIntent = new Intent(activity, RecorderService.class);
                                                activity.startService(serviceIntent);
                                                activity.bindService(new Intent(activity, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
                                            }
                                        }
                                    }

                                }else{
                                    // A note with no content is still resumed when its id has the
                                    // voice_ prefix that startShare gives new notes; any other id
                                    // only gets a message.
                                    if(noteInfo.getNoteId().startsWith("voice_")){
                                        connection = new NoteServiceConnection(activityRef, false, 0L, null, null, true,listener);
                                        if (activityRef != null) {
                                            Activity activity = activityRef.get();
                                            if(activity!=null){
                                                Intent serviceIntent = new Intent(activity, RecorderService.class);
                                                activity.startService(serviceIntent);
                                                activity.bindService(new Intent(activity, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
                                            }
                                        }
                                    }else{
                                        listener.onMessage("",true);
                                    }
                                }
                            } else{
                                listener.onMessage("",true);
                            }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                            @Override
                                public void onError(String s) {
                                    listener.onError(s);
                                }
                            });
                        }
                    });

                   }
                }
    }

    /**
     * Adds a row and reports each index it touches through onCode; index -1 means append. While
     * the recorder is bound and not in STATUS_START, the requested index is replaced. A DIVIDER
     * type inserts a divider followed by the given item or a new empty TEXT row. Other types add
     * only the item, after first appending a divider when the list holds just the title.
     */
    public void insertItem(VoiceNoteItem.Type type, VoiceNoteItem item,
                            String startTime, boolean inNewLine, int index,ShareResultListener listener) {
        if (index == -1) {
            index = noteItems.size();
        }
        if (recorderBinder != null
                && recorderBinder.getService().getStatus() != RecorderService.Status.STATUS_START) {
            // Places the row before the first divider after lastInsertedIndex and takes that
            // divider's start time. With rows title, div, text, div and lastInsertedIndex 2, index
            // becomes 3. If no divider follows, the row goes right after lastInsertedIndex.
            index = lastInsertedIndex + 1;
            for (int i = lastInsertedIndex + 1; i < noteItems.size(); i++) {
                VoiceNoteItem nextItem = noteItems.get(i);
                if (nextItem.getFileType() == VoiceNoteItem.Type.DIVIDER) {
                    startTime = nextItem.getStartTime();
                    index = i;
                    break;
                }
            }
        }
        if (type == VoiceNoteItem.Type.DIVIDER) {
            VoiceNoteItem divider = new VoiceNoteItem();
            divider.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            divider.setFileType(VoiceNoteItem.Type.DIVIDER);
            divider.setStartTime(startTime);
            // An index at or past the last position appends; any other index inserts the divider
            // at that index.
            if (index >= noteItems.size() - 1) {
                noteItems.add(divider);
                listener.onCode(noteItems.size() - 1);
            } else {
                noteItems.add(index, divider);
                listener.onCode(index);
            }

            if (item != null) {
                if (item.getId() == null) {
                    item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                }
                // Uses the same near-end test one past the divider; lastInsertedIndex follows the
                // item so the next insert lands after it.
                if (index + 1 >= noteItems.size() - 1) {
                    noteItems.add(item);
                    lastInsertedIndex = noteItems.size() - 1;
                    listener.onCode(noteItems.size() - 1);
                } else {
                    noteItems.add(index + 1, item);
                    lastInsertedIndex = index + 1;
                    listener.onCode(index + 1);
                }
                // Reports the divider's index once more after the item's.
                listener.onCode(index);
            } else {
                VoiceNoteItem voicenote = new VoiceNoteItem();
                voicenote.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                voicenote.setFileType(VoiceNoteItem.Type.TEXT);
                if (index + 1 >= noteItems.size() - 1) {
                    noteItems.add(voicenote);
                    lastInsertedIndex = noteItems.size() - 1;
                    listener.onCode(noteItems.size() - 1);
                } else {
                    noteItems.add(index + 1, voicenote);
                    lastInsertedIndex = index + 1;
                    listener.onCode(index + 1);
                }
            }
        } else {
            // A list holding only the title gets a divider appended first, carrying startTime.
            if (noteItems.size() == 1) {
                VoiceNoteItem divider = new VoiceNoteItem();
                divider.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                divider.setFileType(VoiceNoteItem.Type.DIVIDER);
                divider.setStartTime(startTime);
                noteItems.add(divider);
                listener.onCode(noteItems.size() - 1);
            }
            if (item != null) {
                if (item.getId() == null) {
                    item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                }
                // Near the end the item is appended; otherwise it goes at index itself, pushing
                // the row there down. With 6 rows and index 2, it lands at 2 and lastInsertedIndex
                // becomes 2.
                if (index + 1 >= noteItems.size() - 1) {
                    noteItems.add(item);
                    lastInsertedIndex = noteItems.size() - 1;
                    listener.onCode(noteItems.size() - 1);
                } else {
                    noteItems.add(index, item);
                    lastInsertedIndex = index;
                    listener.onCode(index);
                }
            }
        }
    }
}
