/*
 * Turns a stored note into a playable view model. openNote parses the note's JSON content into the
 * inherited voiceItems list, groups the items into time segments marked by divider items, and
 * works out the audio file path. If that file is missing, a cache service is bound to fetch the
 * recording to that path, and the media player service is bound once caching reports success.
 * Later calls share the inherited noteId, filePath, mediaType, voiceItems, segments and
 * playingIndex state, so openNote has to run before bindPlayer, startPlayback or openItem.
 * startPlayback also needs the player connection to have completed.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.AppPaths;
import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.activity.PlayVideoActivity;
import com.selnevio.recordereditor.activity.PlayerActivity;
import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.activity.ViewSourceWebActivity;
import com.selnevio.recordereditor.callback.PlaybackCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.CacheAudioService;
import com.selnevio.recordereditor.service.MediaPlayerService;
import com.selnevio.utils.DoubleClickGuard;
import com.selnevio.utils.TimeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotePlaybackModel extends RecorderModelImpl implements PlayerView {
    /**
     * Set by openItem when it pauses a playing recording to open a video or voice attachment, so
     * the caller can restart playback when the opened screen returns; cleared when the player was
     * not playing.
     */
    private boolean resumeOnReturn = false;
    /**
     * Checked by bindPlayer, which binds no player while this is true.
     */
    private boolean released = false;

    /**
     * Connection to the cache service, kept so unbindAudioCache can release it; null when none is
     * bound or after unbinding.
     */
    private CacheServiceConnection cacheConnection;

    /**
     * Connection to the media player service, kept so unbindPlayer can release it; null when none
     * is bound or after unbinding.
     */
    private PlayerServiceConnection playerConnection;
    /**
     * Binder of the connected player service, set in onServiceConnected and cleared on disconnect;
     * startPlayback uses it without a null check, while openItem checks it first.
     */
    private MediaPlayerService.PlayerCallback playerBinder;

    /**
     * Binder of the cache service, set when the cache connection comes up and cleared if the
     * service disconnects.
     */
    private CacheAudioService.CacheBinder cacheBinder;

    /**
     * 判断音频地址存在
     */
    private boolean hasLocalAudio(NoteInfo noteInfo) {
        // Besides answering the question, this sets state that later calls depend on: it stores
        // mediaType, rebuilds voiceItems and segments, sets noteId to the recording location and
        // sets filePath to the expected audio file. With empty content none of these fields change
        // and false is returned. An unparseable date also ends in false, but only after the items
        // and noteId have already been updated.
        try {
            String content = noteInfo.getContent();
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = JSONObject.parseObject(content);
                mediaType = noteInfo.getStatu();

                buildNoteItems(noteInfo, json);
                /*音频文件链接*/
                noteId = json.getString("recordFileUrl");

                // The update time wins over the creation time, so an edited note maps to a
                // different cache file name than it had before the edit.
                String dateStr = "";
                if (TextUtils.isEmpty(noteInfo.getUpdateTime())) {
                    dateStr = noteInfo.getCreateTime();
                } else {
                    dateStr = noteInfo.getUpdateTime();
                }

                String localName = noteInfo.getNoteId();

                // Falls back to the current time when neither timestamp is set, so in that case
                // the generated name depends on when this runs.
                Date parse = new Date();

                if (!TextUtils.isEmpty(dateStr)) {
                    // Stored times are parsed as yyyy-MM-dd HH:mm:ss in the device's default time
                    // zone and reformatted below as fourteen digits with the separators dropped,
                    // giving names of the form noteId_yyyyMMddHHmmss.m4a under the audio
                    // directory.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    parse = format.parse(dateStr);
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = format.format(parse);

                filePath = AppPaths.getAudioDir() + localName + "_" + date + ".m4a";

                // For statuses 0, 1 and 4, a recording location that does not start with http in
                // any letter case is taken as a local path and used directly instead of the
                // generated cache name; other statuses and remote URLs keep the generated name.
                if (noteInfo.getStatu() == 1) {
                    if (noteId != null && !noteId.toLowerCase().startsWith("http")) {
                        filePath = noteId;
                    }
                } else if (noteInfo.getStatu() == 0) {
                    if (noteId != null && !noteId.toLowerCase().startsWith("http")) {
                        filePath = noteId;
                    }
                } else if (noteInfo.getStatu() == 4) {
                    if (noteId != null && !noteId.toLowerCase().startsWith("http")) {
                        filePath = noteId;
                    }
                }

                // The generated name is never empty, so this returns false only when a status 0, 1
                // or 4 note carries an empty recording location.
                if (TextUtils.isEmpty(filePath))
                    return false;

                // A true result only means a file exists at that path; its contents are not
                // checked.
                File file = new File(filePath);
                if(file.exists())
                    return true;
            }
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * With a local file, the path listener gets onPathReady and nothing is bound here. Otherwise
     * it gets onPathError first. Then, if the activity is still alive, the cache service is bound,
     * and when it reports the file cached, bindPlayer runs with the same activity reference, run
     * flag and playback listener. A collected activity skips the binding with no further callback.
     */
    @Override
    public void openNote(WeakReference<Activity> activityWeak, NoteInfo note, boolean run,
                         PlaybackCallback listener, PathListener pathListener) {

        if (hasLocalAudio(note)) {
            if(pathListener != null)
                pathListener.onPathReady(noteId, filePath);
        } else {
            if(pathListener != null)
                pathListener.onPathError(noteId, filePath);

            // The weak reference lets the activity be collected while loading; the callbacks
            // capture that reference, not the activity itself.
            Activity activity = activityWeak.get();
            if (activity != null) {
                cacheConnection = new CacheServiceConnection(
                        new CacheAudioService.CacheCallback() {
                            @Override
                            public void onCached() {
                                bindPlayer(activityWeak, run, listener);
                            }

                            @Override
                            public void onCacheFailed(Throwable throwable) {

                            }
                        }, noteId, filePath);
                // BIND_AUTO_CREATE starts the service if needed. Caching begins only in
                // onServiceConnected, which is why the URL and path travel inside the connection
                // object.
                activity.bindService(new Intent(activity, CacheAudioService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands one download request to the cache service once it is connected; the URL and target
     * path are fixed when the connection is created.
     */
    class CacheServiceConnection implements ServiceConnection {
        private CacheAudioService.CacheCallback listener;

        private String recordUrl;
        private String localPath;

        public CacheServiceConnection(CacheAudioService.CacheCallback listener, String recordUrl, String localPath) {
            this.listener = listener;
            this.recordUrl = recordUrl;
            this.localPath = localPath;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The binder is cast directly, so this connection only works with the cache service's
            // own binder type.
            cacheBinder = (CacheAudioService.CacheBinder) iBinder;
            cacheBinder.getService().cacheAudio(recordUrl, localPath, listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service process is lost, not on unbindService, so
            // cacheBinder can stay set after unbindAudioCache.
            cacheBinder = null;
        }
    }

    /**
     * Rebuilds voiceItems from scratch. Index 0 is a USER header and index 1 a TITLE item, both
     * pointing at the note. They are followed by the objects from the noteObjects array,
     * deserialized as VoiceNoteItem. insertDividers relies on this layout and starts scanning at
     * index 2.
     */
    private void buildNoteItems(NoteInfo current, JSONObject content) {
        voiceItems.clear();
        VoiceNoteItem header = new VoiceNoteItem();
        header.setFileType(VoiceNoteItem.Type.USER);
        header.setNoteInfo(current);
        voiceItems.add(header);

        VoiceNoteItem title = new VoiceNoteItem();
        title.setFileType(VoiceNoteItem.Type.TITLE);
        title.setNoteInfo(current);
        voiceItems.add(title);

        if (content != null) {
            JSONArray noteObjects = content.getJSONArray("noteObjects");
            if (noteObjects != null && noteObjects.size() > 0) {
                // The array is serialized back to text so fastjson can bind it to a typed list of
                // VoiceNoteItem.
                String jsonString = noteObjects.toJSONString();

                List<VoiceNoteItem> items = JSONArray.parseArray(jsonString, VoiceNoteItem.class);
                voiceItems.addAll(items);
            }
            insertDividers();
        }
    }

    /**
     * Walks the content items in order so that each run of items sharing a start time is preceded
     * by exactly one DIVIDER. Along the way it builds segments: one map per divider with its list
     * index, its start time in milliseconds, and an endTime one second before the next segment's
     * start. The last segment gets no endTime. Example: items A, B, C at 5000, 5000 and 12000 ms
     * become divider, A, B, divider, C. This gives segments with index 2, start 5000, end 11000,
     * and index 5, start 12000.
     */
    private void insertDividers() {
        Map<String, Object> paramsMap = new HashMap<>();

        /*片段*/
        segments = new ArrayList<>();

        // The list is edited while iterating, so index is adjusted by hand after each insert or
        // removal to stay on the item just handled.
        for (int index = 2; index < voiceItems.size(); index++) {
            VoiceNoteItem item = voiceItems.get(index);
            if (item.getId() == null) {
                // UUID text with its four dashes removed leaves a 32-character hex id; only items
                // without an id get one.
                String idStr = UUID.randomUUID().toString();
                item.setId(idStr.replaceAll("-", ""));
                voiceItems.set(index, item);
            }

            if (item.getFileType() == VoiceNoteItem.Type.DIVIDER) { //分隔符
                Map<String, Object> segment = new HashMap<>();
                String startTime = item.getStartTime();
                segment.put("index", index);
                long timeStamp = TimeUtils.toMillis(startTime);
                segment.put("startTime", timeStamp);

                // A divider whose start equals the previous segment's start is a duplicate. It is
                // removed, and index is stepped back so the loop revisits the item that slid into
                // its place.
                if (segments.size() > 0) {
                    Map<String, Object> lastMap = segments.get(segments.size() - 1);
                    long lastStartTimeStamp = (long) lastMap.get("startTime");

                    if (lastStartTimeStamp == timeStamp) {
                        voiceItems.remove(index);
                        index--;
                        continue;
                    } else {//修改上一个
                        // The previous segment ends one second before this one starts, so a start
                        // of 12000 ms gives it endTime 11000.
                        long lastEndTimeStamp = TimeUtils.toMillis(startTime) - 1000;
                        lastMap.put("endTime", lastEndTimeStamp);
                        segments.set(segments.size() - 1, lastMap);
                    }
                }

                segments.add(segment);
            } else {
                if (segments.size() > 0) {
                    Map<String, Object> lastMap = segments.get(segments.size() - 1);
                    long lastStartTimeStamp = (long) lastMap.get("startTime");
                    // Any different start time, earlier or later, opens a new segment; only an
                    // exact match keeps the item in the current one.
                    if (lastStartTimeStamp == TimeUtils.toMillis(item.getStartTime())) {

                    } else {
                        long lastEndTimeStamp = TimeUtils.toMillis(item.getStartTime()) - 1000;
                        lastMap.put("endTime", lastEndTimeStamp);
                        segments.set(segments.size() - 1, lastMap);
                        Map<String, Object> segment = new HashMap<>();
                        String startTime = item.getStartTime();
                        // The segment records index, which is where the new divider is about to be
                        // inserted, so it points at the divider rather than at the item.
                        segment.put("index", index);
                        long timeStamp = TimeUtils.toMillis(startTime);
                        segment.put("startTime", timeStamp);
                        segments.add(segment);

                        /*插入分隔符*/
                        VoiceNoteItem divider = new VoiceNoteItem();
                        String dividerId = UUID.randomUUID().toString();
                        divider.setId(dividerId.replaceAll("-", ""));
                        divider.setFileType(VoiceNoteItem.Type.DIVIDER);
                        divider.setStartTime(startTime);
                        voiceItems.add(index, divider);

                        // The item moved to index + 1, so stepping index here makes the loop
                        // continue with the item after it.
                        index++;
                    }
                } else {

                    // The first non-divider item seen before any segment exists opens the first
                    // segment and gets a divider in front of it.
                    Map<String, Object> segment = new HashMap<>();
                    String startTime = item.getStartTime();
                    segment.put("index", index);
                    long timeStamp = TimeUtils.toMillis(startTime);
                    segment.put("startTime", timeStamp);
                    segments.add(segment);

                    /*插入分隔符*/
                    VoiceNoteItem divider = new VoiceNoteItem();
                    String dividerId = UUID.randomUUID().toString();
                    divider.setId(dividerId.replaceAll("-", ""));
                    divider.setFileType(VoiceNoteItem.Type.DIVIDER);
                    divider.setStartTime(startTime);
                    voiceItems.add(index, divider);

                    index++;
                }
            }
        }
    }

    /**
     * Binds the media player service only while the activity is alive, released is false and
     * filePath is set. The audio path is handed to the service when the connection comes up, not
     * here.
     */
    @Override
    public void bindPlayer(WeakReference<Activity> activityWeak, boolean run, PlaybackCallback listener) {
        Activity activity = activityWeak.get();
        if (activity != null) {
            if(released) {

            } else {
                if (!TextUtils.isEmpty(filePath)) {
                    playerConnection = new PlayerServiceConnection(listener);
                    activity.bindService(new Intent(activity, MediaPlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Clearing playerConnection after unbinding makes a second call a no-op, since unbindService
     * rejects a connection that is not bound. playerBinder is left as it was.
     */
    @Override
    public void unbindPlayer(WeakReference<Activity> activityWeak) {
        Activity activity = activityWeak.get();
        if (activity != null) {
            if (playerConnection != null) {
                activity.unbindService(playerConnection);
                playerConnection = null;
            }
        }
    }

    /**
     * Same pattern as unbindPlayer for the cache connection. It can be called whether or not
     * caching ever started, because a null connection is skipped.
     */
    @Override
    public void unbindAudioCache(WeakReference<Activity> activityWeak) {
        Activity activity = activityWeak.get();
        if (activity != null) {
            if (cacheConnection != null) {
                activity.unbindService(cacheConnection);
                cacheConnection = null;
            }
        }
    }

    /**
     * Moves the playing highlight from playingIndex to position, notifying the listener for each,
     * and scrolls there when autoScroll is on. It then seeks the player to the item's start and
     * toggles it. playerBinder must already be connected, since it is used without a null check.
     * When position equals playingIndex, the item ends up marked as playing.
     */
    @Override
    public void startPlayback(int position, boolean fromBegin, NoteManagerView.NoteEventListener listener) {
        VoiceNoteItem lastPlaying = voiceItems.get(playingIndex);
        lastPlaying.setPlaying(false);
        voiceItems.set(playingIndex, lastPlaying);
        if (listener != null) {
            listener.onItemChanged(playingIndex);
        }

        VoiceNoteItem voiceItem = voiceItems.get(position);
        voiceItem.setPlaying(true);
        voiceItems.set(position, voiceItem);
        if (listener != null) {
            listener.onItemChanged(position);
        }

        playingIndex = position;

        if (autoScroll) {
            if (listener != null) {
                listener.onScrollToItem(playingIndex);
            }
        }

        long duration = playerBinder.getService().getDuration();
        if (duration > 0) {
            // Progress is a whole percentage of the duration: an item starting at 30000 ms in a
            // 120000 ms recording gives 25. With a zero or negative duration, the highlight still
            // moves but no seek or toggle happens.
            long progress = TimeUtils.toMillis(voiceItem.getStartTime()) * 100 / duration;

            // The seek comes before togglePlay so that playback toggles at the item's time.
            playerBinder.getService().seekTo(TimeUtils.toMillis(voiceItem.getStartTime()));
            playerBinder.getService().togglePlay();

            if (listener != null) {
                listener.onProgressPercent(progress);
            }
        }
    }

    @Override
    public MediaPlayerService.PlayerCallback getPlayerCallback() {
        return playerBinder;
    }

    /**
     * Reports autoScroll, the same flag setAutoScroll writes.
     */
    @Override
    public boolean isAutoScroll() {
        return autoScroll;
    }

    @Override
    public void setAutoScroll(boolean enabled) {
        autoScroll = enabled;
    }

    /**
     * Opens the tapped item by type. Images and canvases go to the image viewer along with every
     * image in the note, and videos go to the video player. Documents, other files and voice items
     * go to the web viewer for a result. Items of other types, such as the header, title or
     * dividers, do nothing. Each launch is skipped when DoubleClickGuard reports a double click.
     */
    @Override
    public void openItem(WeakReference<Activity> activityWeak, int position, DoneCallback onDone) {
        Activity activity = activityWeak.get();
        if (activity != null) {
            VoiceNoteItem voiceNoteItem = voiceItems.get(position);
            if (voiceNoteItem.getFileType() == VoiceNoteItem.Type.IMAGE || voiceNoteItem.getFileType() == VoiceNoteItem.Type.CANVAS) {
                if (!DoubleClickGuard.isDoubleClick()) {
                    ArrayList<String> images = new ArrayList<>();
                    int index = 0;
                    // The viewer gets every image and canvas in list order, each as its local file
                    // when that file exists and as its remote URL otherwise. index records where
                    // the tapped item lands: tapping the note's second image, wherever it sits in
                    // the list, gives current 1.
                    for (int loop = 0; loop < voiceItems.size(); loop++) {
                        VoiceNoteItem item = voiceItems.get(loop);
                        if (item.getFileType() == VoiceNoteItem.Type.IMAGE ||
                                item.getFileType() == VoiceNoteItem.Type.CANVAS) {
                            if (!TextUtils.isEmpty(item.getLocalFileUrl())) {
                                File file = new File(item.getLocalFileUrl());
                                if (file.exists()) {
                                    images.add(item.getLocalFileUrl());
                                } else {
                                    images.add(item.getFileUrl());
                                }
                            } else {
                                images.add(item.getFileUrl());
                            }

                            if (position == loop) {
                                index = images.size() - 1;
                            }
                        }
                    }

                    Intent intent = new Intent(activity, ViewImageActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    intent.putExtra("current", index);
                    activity.startActivity(intent);
                }
            } else if (voiceNoteItem.getFileType() == VoiceNoteItem.Type.DOCUMENT ||
                    voiceNoteItem.getFileType() == VoiceNoteItem.Type.OTHER ||
                    voiceNoteItem.getFileType() == VoiceNoteItem.Type.VIDEO ||
                    voiceNoteItem.getFileType() == VoiceNoteItem.Type.VOICE) {
                // A playing recording is paused and resumeOnReturn set so the caller can resume
                // it; onDone fires only in that case. With no player connected, the flag is left
                // unchanged.
                if (voiceNoteItem.getFileType() == VoiceNoteItem.Type.VIDEO || voiceNoteItem.getFileType() == VoiceNoteItem.Type.VOICE) { //暂停播放器
                    if (playerBinder != null) {
                        if (playerBinder.getService().getStatus() == PlayerUtils.Status.PLAYING) {
                            resumeOnReturn = true;
                            playerBinder.getService().togglePlay();
                            if(onDone != null)
                                onDone.onFinished();
                        } else {
                            resumeOnReturn = false;
                        }
                    }
                }
                if (!DoubleClickGuard.isDoubleClick()) {
                    // A video plays in the video player, the other files show in the web viewer.
                    Intent webIntent = new Intent(activity, voiceNoteItem.getFileType() == VoiceNoteItem.Type.VIDEO
                            ? PlayVideoActivity.class : ViewSourceWebActivity.class);
                    // The opened screen receives the extras url, resId and title; its result comes
                    // back under PlayerActivity.REQUEST_VIEW_SOURCE.
                    webIntent.putExtra("url", voiceNoteItem.getFileUrl());
                    webIntent.putExtra("resId", voiceNoteItem.getResId());
                    webIntent.putExtra("title", voiceNoteItem.getFileName());
                    activity.startActivityForResult(webIntent, PlayerActivity.REQUEST_VIEW_SOURCE);
                }
            }
        }
    }

    /**
     * The noteId parameter shadows the field of the same name, so every lookup and file name here
     * uses the note id passed in, not the recording URL. For each stored audio task, the local
     * audio file and its PCM file are deleted, and then the task rows are deleted. If the context
     * has been collected, nothing happens and no callback fires.
     */
    @Override
    public void clearRecordingLeftovers(WeakReference<Context> contextWeak, String noteId,
                          NoteDataView.ResultCallback<String> listener) {
        Context context = contextWeak.get();
        if (context != null) {
            NoteRepository noteRepository = new NoteRepository(context);
            List<AudioTask> taskList = noteRepository.getAudioTasks(noteId);
            // An empty task list still falls through to deleteAudioTasks, so the outcome reported
            // below rests on that call alone.
            if (taskList != null && taskList.size() > 0) {
                for (AudioTask task : taskList) {
                    if (task != null) {
                        /*本地文件*/
                        File localCache = new File(task.getLocalFilePath());
                        // Delete results are ignored; a file that cannot be removed neither stops
                        // the loop nor changes the reported outcome.
                        if (localCache.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            localCache.delete();
                        }

                        File pcmFile = new File(task.getLocalPcmFilePath());
                        if (pcmFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            pcmFile.delete();
                        }
                    }
                }
            }

            boolean result = noteRepository.deleteAudioTasks(noteId);
            // The temp file is removed and the text reloaded only after the rows are deleted.
            // Success is reported through onSuccess, failure through onError.
            if (result) {
                // The temp file name is the note id with a .tmp suffix under the temp directory.
                String tempPath = AppPaths.getTempDir() + noteId + ".tmp";
                File tmpFile = new File(tempPath);
                if (tmpFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    tmpFile.delete();
                }

                // mediaType and filePath come from the last note opened through hasLocalAudio. The
                // whole note is deleted only when that note had status 5 or no resolved audio
                // path, and the id passed in has the voice_ prefix.
                if (mediaType == 5 || TextUtils.isEmpty(filePath)) {
                    if (noteId.startsWith("voice_")) {
                        deleteNote(context, noteId, listener);
                    }
                }

                if (listener != null) {
                    listener.onSuccess("deleteExceptionNoteDataSuccess");
                }
            } else {
                if (listener != null) {
                    listener.onError("deleteExceptionNoteDataError");
                }
            }
        }
    }

    /**
     * Reports resumeOnReturn, the same flag setResumeOnReturn writes and openItem sets when it pauses
     * playback.
     */
    @Override
    public boolean isResumeOnReturn() {
        return resumeOnReturn;
    }

    @Override
    public void setResumeOnReturn(boolean resume) {
        resumeOnReturn = resume;
    }

    /**
     * Returns the recordFileUrl read from the note's JSON, which may be a remote URL or a local
     * path, not the note id.
     */
    @Override
    public String getAudioUrl() {
        return noteId;
    }

    /**
     * Returns the path chosen in hasLocalAudio; while caching is in progress it can point to a
     * file that does not exist yet.
     */
    @Override
    public String getCurrentPath() {
        return filePath;
    }

    /**
     * On connection, stores the player binder and gives the service the playback listener and then
     * the audio path. filePath is read when the connection comes up, not when bindPlayer was
     * called.
     */
    class PlayerServiceConnection implements ServiceConnection {
        private PlaybackCallback listener;

        public PlayerServiceConnection(PlaybackCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playerBinder = (MediaPlayerService.PlayerCallback) binder;
            playerBinder.getService().setPlaybackCallback(listener);
            playerBinder.getService().setAudioPath(filePath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service process is lost, not on unbindService, so
            // playerBinder can stay set after unbindPlayer.
            playerBinder = null;
        }
    }
}
