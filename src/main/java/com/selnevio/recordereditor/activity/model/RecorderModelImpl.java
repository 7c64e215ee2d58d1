/*
 * Holds the state behind a note editing and recording screen. It keeps the voice note items, the
 * time segment maps that point into them, and the index of the segment now playing. Note lookups
 * and deletion go through NoteRepository, and each result is passed on to a ModelCallback. Images
 * chosen from the gallery or camera are compressed and then uploaded by multipart POST; recorded
 * videos announced by local broadcast and files given to uploadFile are uploaded directly. Voice
 * recording starts and binds RecorderService and begins only once the connection arrives, and a
 * background thread fills the address and coordinates from the last known location.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.study.share.api.ShareManager;
import com.selnevio.common.AppPaths;
import com.selnevio.listener.RecordListener;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.broadcast.RecorderVideoReceiver;
import com.selnevio.recordereditor.callback.DataCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class RecorderModelImpl implements NoteManagerView {

    /**
     * Entries are addressed by the "index" value stored in each segment map, and markPlayingItem
     * flips their playing flag in place. getVoiceNotes returns this same list, so callers see
     * those changes.
     */
    protected List<VoiceNoteItem> voiceItems = new ArrayList<>();

    @Override
    public List<VoiceNoteItem> getVoiceNotes() {
        return voiceItems;
    }

    @Override
    public List<Map<String, Object>> getNoteMaps() {
        // Returns the field itself, so whatever a caller adds to this list is what markPlayingItem
        // scans.
        return segments;
    }
    /**
     * Each map must hold a long "startTime" and an int "index" into voiceItems. "endTime" is
     * optional, and when it is absent the segment is treated as open-ended. markPlayingItem walks
     * these maps in list order and stops at the first match.
     */
    protected List<Map<String, Object>> segments = new ArrayList<>();
    /**
     * Index into voiceItems of the item currently flagged as playing; it starts at 0 before any
     * item has been flagged.
     */
    protected int playingIndex = 0;
    protected String noteId;
    /**
     * When non-empty, deleteNote removes this local file, but only after the remote delete has
     * succeeded.
     */
    protected String filePath;
    /**
     * When false, markPlayingItem still moves the playing flag but never asks the listener to
     * scroll.
     */
    protected boolean autoScroll = true;
    protected int mediaType;

    /**
     * Packs the arguments under the keys noteId, local and noteType, then passes the repository's
     * success or failure text on unchanged. With a null callback the result is dropped.
     */
    @Override
    public void fetchNoteInfo(Context context, String noteId, Boolean local, String type, final ModelCallback.ResultCallback<NoteInfo> callback) {

        NoteRepository repository = new NoteRepository(context);
        Map<String, Object> params = new HashMap<>();
        params.put("noteId", noteId);
        params.put("local", local);
        params.put("noteType", type);

        repository.getNoteDetail(params, new DataCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo noteInfo) {
                if (callback != null) {
                    callback.onSuccess(noteInfo);
                }
            }

            @Override
            public void onFailure(String failed) {
                if (callback != null) {
                    callback.onError(failed);
                }
            }
        });
    }

    /**
     * Same relay as fetchNoteInfo, but it looks the note up by classId and userId through
     * getClassNote, with local always set to true.
     */
    @Override
    public void queryNoteInfo(Context context, String classId, String userId, final ModelCallback.ResultCallback<NoteInfo> callback) {
        NoteRepository repository = new NoteRepository(context);
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        params.put("local", true);
        params.put("userId", userId);
        repository.getClassNote(params, new DataCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo noteInfo) {
                if (callback != null) {
                    callback.onSuccess(noteInfo);
                }
            }

            @Override
            public void onFailure(String failed) {
                if (callback != null) {
                    callback.onError(failed);
                }
            }
        });
    }

    /**
     * All local cleanup waits for the remote delete to succeed: first the file at filePath, then
     * the audio and upload task records for this noteId. On failure nothing local is touched, and
     * the callback gets a fixed message instead of the repository's text.
     */
    @Override
    public void deleteNote(final Context context, final String noteId, final ModelCallback.ResultCallback<String> callback) {
        final NoteRepository repository = new NoteRepository(context);
        repository.deleteNoteRemote(noteId, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                repository.deleteAudioTasks(noteId);
                repository.deleteUploadTasks(noteId);
                if (callback != null) {
                    callback.onSuccess("删除成功");
                }
            }

            @Override
            public void onFailure(String failed) {
                if (callback != null) {
                    callback.onError("删除失败");
                }
            }
        });
    }

    /**
     * Chooses between two sharing paths by the host app's package name. When it matches the
     * literal, a web link share is built with the title, a description and a thumbnail picked by
     * type. Any other package instead gets a JSON attachment handed to ShareManager's share API.
     */
    @Override
    public void shareNote(final Activity activity, String noteId, String title, String content, String authorId, String author, SHARE_MEDIA platform,
                            String shareUrl, String source, String type, final ModelCallback.ResultCallback<String> callback) {

        if ("com.elnoren.lubo".equals(activity.getPackageName())) {
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(title);//标题
            UMImage image = null;
            // Type codes "1" to "5" and "7" each pick their own drawable; any other value, "6"
            // included, falls through to the default image. type must not be null, since it is
            // dereferenced here.
            if (type.equalsIgnoreCase("1")) {
                image = new UMImage(activity, R.drawable.ic_tybj); //资源文件
            } else if (type.equalsIgnoreCase("2")) {
                image = new UMImage(activity, R.drawable.ic_hybj); //资源文件
            } else if (type.equalsIgnoreCase("3")) {
                image = new UMImage(activity, R.drawable.ic_zlbj); //资源文件
            } else if (type.equalsIgnoreCase("4")) {
                image = new UMImage(activity, R.drawable.ic_plbj); //资源文件
            } else if (type.equalsIgnoreCase("5")) {
                image = new UMImage(activity, R.drawable.ic_ktbj); //资源文件
            } else if (type.equalsIgnoreCase("7")) {
                image = new UMImage(activity, R.drawable.ic_ysbj); //资源文件
            } else {
                image = new UMImage(activity, R.drawable.ic_default_bj); //资源文件
            }
            image.compressFormat = Bitmap.CompressFormat.PNG;
            web.setThumb(image);
            web.setDescription(content);//描述
            ShareAction shareAction = new ShareAction(activity)
                    .setPlatform(platform)//传入平台
                    .withMedia(web);
            shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onResult(SHARE_MEDIA platform) {

                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {

                    // Only error texts containing "2008" show a long toast, and they never reach
                    // the callback. Every other error reports a generic failure string. Started,
                    // successful and cancelled shares call nothing back.
                    if (t.toString().contains("2008")) {
                        Toast.makeText(activity, activity.getString(R.string.play_share_failed_content), Toast.LENGTH_LONG).show();
                    } else {
                        if (callback != null) {
                            callback.onError(activity.getString(R.string.play_share_failed));
                        }
                    }

                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {

                }
            }).share();//执行分享
        } else {
            try {
                // The note block stamps createtime with the current clock in "yyyy-MM-dd HH:mm:ss"
                // form, not with the note's own time.
                JSONObject noteinfo = new JSONObject();
                noteinfo.put("abstractText", content);
                noteinfo.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                noteinfo.put("noteid", noteId);
                noteinfo.put("notetype", type);
                noteinfo.put("title", title);
                noteinfo.put("userid", authorId);
                noteinfo.put("username", author);
                noteinfo.put("shareurl", shareUrl);

                JSONObject cardInfo = new JSONObject();
                cardInfo.put("logo", null);
                cardInfo.put("title", title);
                // When content is empty the card shows fixed text. The source line is a literal
                // prefix followed by author and then source, joined directly with no separator.
                cardInfo.put("content", TextUtils.isEmpty(content) ? "欢迎使用会议速记" : content);
                cardInfo.put("source", ("来自" + author + source));
                cardInfo.put("sourcekey", author);

                JSONObject noteact = new JSONObject();
                noteact.put("att_meeting_note", noteinfo);
                noteact.put("cardInfo", cardInfo);
                // attachmentType 50 here and the final argument 2 below are passed through
                // unchanged to the share API.
                noteact.put("attachmentType", 50);

                ShareManager.getInstance().getShareApi().shareAttachment(activity, noteact, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the segments in order for the first one that contains position and whose item is not
     * already playing. A segment with no endTime, read as end 0, matches any position at or after
     * its start. Example: segments [0–5000] and [5000, open] at position 7000. The first fails
     * because 7000 > 5000, so the second is chosen, since end is 0 and 7000 >= 5000.
     */
    @Override
    public void markPlayingItem(long position, NoteEventListener listener) {
        // mark the item whose time range contains the position as playing
        for (int i = 0; i < segments.size(); i++) {
            Map<String, Object> map = segments.get(i);
            long start = (long) map.get("startTime");
            long end = 0;
            if (map.containsKey("endTime")) {
                end = (long) map.get("endTime");
            }
            int index = (int) map.get("index");
            VoiceNoteItem voiceNoteItem = voiceItems.get(index);
            // The isPlaying check skips an item that is already flagged, so the scan carries on to
            // later segments. Boundaries are inclusive at both ends, so at exactly 5000 the
            // earlier segment wins.
            if ((!voiceNoteItem.isPlaying()) && ((position >= start && position <= end) || (position >= start && end == 0))) {
                // If the match is already playingIndex, for example index 0 on the first call
                // while not yet flagged, nothing changes and the loop continues.
                if (playingIndex != index) {
                    // The old item is cleared and its row refreshed before the new one is flagged.
                    // playingIndex is updated before the scroll request so that the listener
                    // receives the new index.
                    VoiceNoteItem lastPlayingNote = voiceItems.get(playingIndex);
                    lastPlayingNote.setPlaying(false);
                    voiceItems.set(playingIndex, lastPlayingNote);
                    if (null != listener){
                        listener.onItemChanged(playingIndex);
                    }
                    voiceNoteItem.setPlaying(true);
                    voiceItems.set(index, voiceNoteItem);
                    if (null != listener){
                        listener.onItemsChanged();
                    }
                    playingIndex = index;
                    if(null != listener && autoScroll){
                        listener.onScrollToItem(playingIndex);
                    }
                    return;
                }
            } else if (i == 0 && position < start) {
                if (playingIndex != index) {
                    // 上一句设置为非播放
                    VoiceNoteItem lastPlayingNote = voiceItems.get(playingIndex);
                    lastPlayingNote.setPlaying(false);
                    voiceItems.set(playingIndex, lastPlayingNote);
                    if(null != listener){
                        listener.onItemChanged(playingIndex);
                    }
                    playingIndex = 0;
                    if(null != listener && autoScroll){
                        listener.onScrollToItem(playingIndex);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public int getPlayingIndex() {
        return playingIndex;
    }

    /**
     * One picker per model is created lazily and reused. Its callback is replaced on every call,
     * so only the latest caller receives images. Results arrive only after handlePickerResult
     * submits the activity result to this same instance.
     */
    @Override
    public void pickGalleryImages(final Activity context, final ModelCallback.ProgressCallback<String> callback) {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(context);
        }
        imagePicker.setImagePickerCallback(new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> files) {
                // Every selected image goes through compression and then upload as type "1".
                compressAndUpload(context, files, callback);
            }

            @Override
            public void onError(String s) {
                // Picker errors are passed straight to the caller's callback.
                callback.onError(s);
            }
        });
        imagePicker.setQuality(90);
        imagePicker.allowMultiple();
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.pickImage();
    }

    /**
     * These are kept as fields because handlePickerResult must hand the activity result to the
     * instance that launched the pick.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;

    /**
     * Sends the file as the multipart part "file". An empty path returns without calling the
     * callback at all. On a reply, status "success" and status "exist" both count as uploaded, and
     * the download URL is built from "objectid". fileType then picks the extension: "1" gives
     * .png, "2" gives .m4a and "3" gives .mp4.
     */
    private void uploadToServer(String filePath, long fileSize, final String fileType, final ModelCallback.ProgressCallback callback){
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // 上传文件
        String uploadUrl = "https://203.0.113.10/file-apis/upload";
        RequestParams httpRequest = new RequestParams(uploadUrl);
        httpRequest.addParameter("file", new File(filePath));
        httpRequest.setMultipart(true);
        x.http().post(httpRequest,  new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                    String status = jsonObject.getString("status");
                    if ("success".equals(status) || "exist".equals(status)){
                        String url = "http://files.example/download/"+jsonObject.getString("objectid");
                        // For video the callback receives the JSON object itself, while the image
                        // and audio branches below pass its string form. A consumer must therefore
                        // expect a different value shape for each type.
                        if(fileType.equalsIgnoreCase("3")){
                            com.alibaba.fastjson.JSONObject attach = new com.alibaba.fastjson.JSONObject();
                            // The title and file name are the current clock in "yyyyMMddHHmmss"
                            // form plus the extension, which gives 14 digits followed by ".mp4".
                            attach.put("title", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".mp4");
                            attach.put("url", url);
                            attach.put("objectId", jsonObject.getString("objectid"));
                            attach.put("filesize", fileSize);
                            attach.put("fileName", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".mp4");
                            attach.put("suffix", ".mp4");
                            attach.put("fileType",fileType);
                            callback.onSuccess(attach);
                            return;
                        }
                        else if(fileType.equalsIgnoreCase("1")){
                            com.alibaba.fastjson.JSONObject attach = new com.alibaba.fastjson.JSONObject();
                            attach.put("title", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".png");
                            attach.put("url", url);
                            attach.put("objectId", jsonObject.getString("objectid"));
                            attach.put("filesize", fileSize);
                            attach.put("fileName", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".png");
                            attach.put("suffix", ".png");
                            attach.put("fileType",fileType);
                            callback.onSuccess(attach.toString());
                            return;
                        }
                        else if(fileType.equalsIgnoreCase("2")){
                            com.alibaba.fastjson.JSONObject attach = new com.alibaba.fastjson.JSONObject();
                            attach.put("title", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".m4a");
                            attach.put("url", url);
                            attach.put("objectId", jsonObject.getString("objectid"));
                            attach.put("filesize", fileSize);
                            attach.put("fileName", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".m4a");
                            attach.put("suffix", ".m4a");
                            attach.put("fileType",fileType);
                            callback.onSuccess(attach.toString());
                            return;
                        }
                    }
                }
                // Reached for an empty body, a status other than the two accepted ones, or an
                // unrecognised fileType, and the raw body is passed as the error text.
                callback.onError(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure reports the exception's text. Cancellation and progress
                // events are ignored, so the caller receives no progress updates.
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }
        });
    }

    /**
     * Follows the same lazy, reused pattern as the gallery picker, but for a single image. Picker
     * errors are dropped here rather than passed to the callback.
     */
    @Override
    public void pickCameraImage(final Activity context, final ModelCallback.ProgressCallback<String> callback) {
        if (cameraPicker == null) {
            cameraPicker = new CameraImagePicker(context);
        }
        cameraPicker.setImagePickerCallback(new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> files) {
                compressAndUpload(context, files, callback);
            }

            @Override
            public void onError(String s) {

            }
        });
        cameraPicker.setQuality(90);
        cameraPicker.shouldGenerateMetadata(false);
        cameraPicker.shouldGenerateThumbnails(false);
        cameraPicker.pickImage();
    }

    /**
     * Collects the original paths and calls onStart once, before any compression. Luban then
     * writes compressed copies into the image directory. Each file it reports is uploaded
     * separately, so picking three images can lead to three onSuccess calls.
     */
    private void compressAndUpload(Context context, List<ChosenImage> list, final ModelCallback.ProgressCallback<String> callback) {

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            paths.add(list.get(i).getOriginalPath());
        }

        callback.onStart();

        Luban.with(context).load(paths).setTargetDir(AppPaths.getImageDir())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs, matched case-insensitively, are excluded from
                        // compression.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // The size sent with the upload is that of the compressed file, not the
                        // original.
                        long fileSize = file.length();
                        uploadToServer(file.getAbsolutePath(), fileSize, "1", callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e.toString());
                    }

                    @Override
                    public void onStart() {

                    }
                }).launch();
    }

    /**
     * No compression or existence check is done here. For a missing file, File.length gives 0, and
     * the upload is still attempted.
     */
    @Override
    public void uploadFile(String path, String type, final ModelCallback.ProgressCallback<String> callback) {

        File file = new File(path);
        long fileSize = file.length();
        uploadToServer(file.getAbsolutePath(), fileSize, type, callback);
    }

    @Override
    public void handlePickerResult(final Activity context, final Intent extras, int requestCode) {
        // The request code decides which stored picker receives the result: 3111 goes to the
        // gallery picker and 4222 to the camera picker. A picker that was never created simply
        // ignores the result.
        if (requestCode == 3111) {
            if (imagePicker != null) {
                imagePicker.submit(extras);
            }
        }else if (requestCode == 4222) {
            if (cameraPicker != null) {
                cameraPicker.submit(extras);
            }
        }
    }

    private LocalBroadcastManager broadcastManager;
    private RecorderVideoReceiver videoReceiver;

    /**
     * Each existing file path announced by the video-recorded broadcast is uploaded as type "3".
     * unregisterVideoReceiver removes only the receiver held in the field, so every register must
     * be paired with an unregister before the next one.
     */
    @Override
    public void registerVideoReceiver(final Activity context, final ModelCallback.ProgressCallback<com.alibaba.fastjson.JSONObject> callback) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RecorderVideoReceiver.ACTION_VIDEO_RECORDED);
        videoReceiver = new RecorderVideoReceiver(new RecorderVideoReceiver.VideoCallback() {

            @Override
            public void onVideoRecorded(String path) {
                File file = new File(path);
                if (file.exists()) {
                    long fileSize = file.length();
                    uploadToServer(path, fileSize, "3", callback);
                }
            }
        });
        // The local broadcast manager is fetched once and reused for both register and unregister.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        broadcastManager.registerReceiver(videoReceiver, filter);
    }

    @Override
    public void unregisterVideoReceiver() {
        if (broadcastManager != null && videoReceiver != null) {
            broadcastManager.unregisterReceiver(videoReceiver);
            // Clearing the field makes a second unregister call a no-op.
            videoReceiver = null;
        }
    }

    /**
     * Calls onStart and then sends the same JSON body to the same URL. A note carrying a "noteid"
     * key is sent with PUT, and any other note with POST. In both branches the reply's boolean
     * "statu" decides between onSuccess with the parsed object and onError with "msg".
     */
    @Override
    public void syncNote(com.alibaba.fastjson.JSONObject noteInfo, final ModelCallback.ProgressCallback<com.alibaba.fastjson.JSONObject> callback) {
        callback.onStart();
        String createNoteUrl = "http://notes.example/newnote/savenote";
        RequestParams httpRequest = new RequestParams(createNoteUrl);

        // notes that already have an id are updated, others are created
        boolean isUpdateNote = noteInfo.containsKey("noteid");
        if (isUpdateNote) {
            httpRequest.addBodyParameter(null, noteInfo.toJSONString());
            x.http().request(HttpMethod.PUT, httpRequest, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(result);
                    boolean ret = object.getBoolean("statu");
                    if (ret) {
                        callback.onSuccess(object);
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callback.onError(ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            httpRequest.addBodyParameter(null, noteInfo.toJSONString());
            x.http().request(HttpMethod.POST, httpRequest, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(result);
                    boolean ret = object.getBoolean("statu");
                    if (ret) {
                        callback.onSuccess(object);
                    } else {
                        callback.onError(object.getString("msg"));
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callback.onError(ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * The lookup runs on a new thread. Among enabled providers it prefers network over GPS. If
     * neither is enabled it returns, leaving address and coordinates as they were.
     */
    @Override
    public void findLocation(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    // 如果是Network
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    // 如果是GPS
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else {
                    return;
                }
                readLastKnownLocation(context);
            }
        }).start();
    }

    /**
     * These are shared between the background thread and readLastKnownLocation. The manager stays
     * null until findLocation has run, and until then a read does nothing.
     */
    private LocationManager locationManager;
    private String locationProvider = null;

    /**
     * Uses only the provider's cached last fix, with no fresh location request. A null fix leaves
     * the previous address and coordinates in place.
     */
    @Override
    public void readLastKnownLocation(Context context) {

        if (locationManager != null) {
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                reverseGeocode(context, location);
            }
        }
    }

    /**
     * Filled by the recording connection and the geocoding step, and read through the getters
     * below.
     */
    private String recordStartTime;
    private String fileName;
    private String address;
    private String coordinates;
    private RecordListener listener;
    private NoteInfo noteInfo;

    /**
     * coordinates are stored longitude first: latitude 39.9 with longitude 116.4 gives
     * "116.4,39.9". The address takes the form "p:<admin area>|c:<locality>|a:<sub-locality>",
     * with missing parts left empty, for example "p:X|c:Y|a:". If geocoding throws, coordinates
     * have already changed while address keeps its old value.
     */
    private void reverseGeocode(Context context, Location location) {

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            coordinates = (longitude + "," + latitude);
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = new StringBuffer()
                            .append("p:")
                            .append(!TextUtils.isEmpty(addresses.get(0).getAdminArea()) ? addresses.get(0).getAdminArea() : "")
                            .append("|c:")
                            .append(!TextUtils.isEmpty(addresses.get(0).getLocality()) ? addresses.get(0).getLocality() : "")
                            .append("|a:")
                            .append(!TextUtils.isEmpty(addresses.get(0).getSubLocality()) ? addresses.get(0).getSubLocality() : "")
                            .toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public NoteInfo getCurrentNote() {
        return noteInfo;
    }

    @Override
    public void setCurrentNote(NoteInfo notInfo){
        this.noteInfo = notInfo;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getCoordinates() {
        return coordinates;
    }

    /**
     * Each call makes a new file name: "voice_" followed by the UUID's 32 hex digits without
     * hyphens. The service is started before it is bound, so it keeps running after unbind. Actual
     * recording begins in onServiceConnected, not here.
     */
    @Override
    public void startVoiceRecording(Activity context, RecordListener callback) {
        fileName = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
        listener = callback;
        serviceConnection = new RecorderServiceConnection();
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("recorderType", 2);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * recorderBinder is non-null only between a connection and its disconnection.
     */
    RecorderServiceConnection serviceConnection;
    RecorderService.RecorderBinder recorderBinder = null;

    /**
     * Saves under the file name chosen in startVoiceRecording. If the connection has not arrived
     * yet, the binder is null and nothing is saved, but the service is still unbound.
     */
    @Override
    public void stopVoiceRecording(Activity context) {
        if (recorderBinder != null) {
            recorderBinder.getService().saveRecording(fileName);
        }
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Reads the outer listener and fileName, so startVoiceRecording must assign both before
     * binding.
     */
    public class RecorderServiceConnection implements ServiceConnection {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServiceConnected(ComponentName serviceName, IBinder service) {

            // The record callback is set before recording starts, so the listener sees the start
            // events. Start and resume both use the same file name. recordStartTime marks when the
            // connection arrived, not when startVoiceRecording was called.
            recorderBinder = (RecorderService.RecorderBinder) service;
            recorderBinder.getService().setRecordCallback(listener);
            recorderBinder.getService().startRecording(fileName, null, null, 0, false);
            recorderBinder.getService().resumeRecording(fileName);
            recordStartTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }

        @Override
        public void onServiceDisconnected(ComponentName serviceName) {
            // Clearing the binder keeps stopVoiceRecording from calling a service that is no
            // longer connected.
            recorderBinder = null;
        }
    }
}
