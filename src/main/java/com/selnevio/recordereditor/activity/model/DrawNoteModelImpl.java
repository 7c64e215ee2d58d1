/*
 * Backs a drawing-note screen: it holds pen, eraser and handwriting settings, records each drawn
 * page as an entry in actionList, and ties that entry to a bound RecorderService and to file
 * uploads. Strokes arrive through addDrawAction and addTextEditorAction into drawActions, and
 * recordAction folds them into entries keyed by actionId. saveActionsToFile serializes those
 * entries to a local .tmp file, and saveNote writes them into the note's content JSON.
 * startNewNote or openNote must run first, because they set noteId and noteInfo and bind the
 * recorder. The connection then sets recorderBinder and recordStartTime, which the stroke time
 * conversion depends on. Uploads finish asynchronously and patch the matching entry with a
 * download URL or, on failure, the local path.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.elnoren.library.network.ServerSetting;
import com.selnevio.common.AppPaths;
import com.selnevio.listener.RecordListener;
import com.selnevio.core.views.handWriting.character.BitmapResizer;
import com.selnevio.core.xutils.HttpManager;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.RequestCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.EncodeDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.ImageDataUtils;
import com.selnevio.utils.ImageUtils;
import com.selnevio.utils.TimeUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class DrawNoteModelImpl implements ShareEditorView {

    /**
     * Five pen sizes. getStrokeWidth reads this table with strokeWidthIndex and getEraserSize
     * reads it with eraserIndex, so both indexes must stay within 0 to 4. For example, index 2
     * gives 45.
     */
    public static final int[] strokeWidths = new int[]{
            12, //绘画笔画画笔尖大小-粗细
            25,
            45,
            55,
            65};

    /**
     * curveImages and colors run parallel, six entries each, and colorIndex must be 0 to 5 because
     * getStrokeColor indexes colors directly.
     */
    public static final int[] curveImages = new int[]{
            R.drawable.draw_curve_blue, //蓝
            R.drawable.draw_curve_red,//红
            R.drawable.draw_curve_green,//绿
            R.drawable.draw_curve_yellow,//黄
            R.drawable.draw_curve_black,//黑
            R.drawable.draw_curve_white//白
    };
    public static final int[] colors = new int[]{
            Color.parseColor("#5598f7"), //蓝
            Color.parseColor("#ff3b30"),//红
            Color.parseColor("#77c385"),//绿
            Color.parseColor("#fad228"),//黄
            Color.parseColor("#5f5f5f"),//黑
            Color.parseColor("#ffffff")//白
    };
    /**
     * Five icons in the same order as strokeWidths. strokeWithSelectedImages holds the selected
     * versions at the same positions. Unlike the tables above, these two arrays are not final.
     */
    public static int[] strokeWithImages = new int[]{
            R.drawable.stroke_with_1,
            R.drawable.stroke_with_2,
            R.drawable.stroke_with_3,
            R.drawable.stroke_with_4,
            R.drawable.stroke_with_5,
    };

    public static int[] strokeWithSelectedImages = new int[]{
            R.drawable.stroke_with_1_selected,
            R.drawable.stroke_with_2_selected,
            R.drawable.stroke_with_3_selected,
            R.drawable.stroke_with_4_selected,
            R.drawable.stroke_with_5_selected,
    };

    /**
     * Index into strokeWidths for the pen, used by getStrokeWidth.
     */
    private int strokeWidthIndex = 0;
    private int handWritingWidthIndex = 0; //书写粗细 index
    private int handWritingColorIndex = 0; //书写颜色 index

    /**
     * Set by startLocationUpdates, which prefers the network provider over GPS and leaves this
     * null when neither is enabled.
     */
    private String locationProvider = null;
    private int colorIndex = 0;
    /**
     * Also indexes strokeWidths, so the eraser offers the same five sizes as the pen.
     */
    private int eraserIndex = 0;
    /**
     * Id of the page entry being built: a UUID with its dashes removed, 32 hex characters. A new
     * one is made after a camera or album result, by resumeRecording(true), and by recordAction
     * when the field is empty. In merge mode recordAction replaces it with the merged entry's id.
     * Uploads, recorder pauses and recorder saves are all keyed by it.
     */
    private String actionId = null;
    /**
     * True from a successful startSync until stopSync. While false, addDrawAction queues actions
     * instead of sending them.
     */
    private boolean synced = false;
    /**
     * The server hands back "prefix_code". That string is split on "_" into syncPrefix (first
     * piece) and syncCode (second piece), and the two are rejoined with "_" for every session
     * call.
     */
    private String syncCode;
    private String syncPrefix;
    /**
     * Action params made while not syncing. They are flushed in order before the next push once
     * syncing is on, and that flush only happens when addDrawAction is next called.
     */
    private List<Map> pendingActions = new ArrayList<>();
    /**
     * Strokes for the current page. A page save clears them; stroke-by-stroke recording keeps
     * them, so each rewrite of the entry carries every stroke so far.
     */
    private List<Map> drawActions = new ArrayList<>();
    /**
     * One map per page entry, with keys actionId, drawActions, height, width, backgroundImg,
     * imagePath, duration and noteId. Upload results are added under their fileType key ("image",
     * "backgroundImg", "audioUrl"), and audio entries also get audioLocalPath and audioTime.
     */
    private List<Map> actionList = new ArrayList<>();
    private File photoFile; //拍照
    /**
     * Time in "yyyyMMddHHmmss" at which recording last started or resumed. Stroke times are
     * converted to seconds from this point, so they only have whole-second resolution.
     */
    private String recordStartTime;
    /**
     * Stored as "longitude,latitude", with longitude first.
     */
    private String gpsCoordinates;
    /**
     * Built by resolveAddress as "p:<admin area>|c:<locality>|a:<sub-locality>". A missing part is
     * left empty.
     */
    private String geographyId;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    RecorderService.RecorderBinder recorderBinder = null;
    private NoteInfo noteInfo;
    private String noteId;
    private String backgroundImageUrl;
    private LocationManager locationManager;
    RecorderServiceConnection serviceConnection;
    private RecordListener recordListener;
    /**
     * Incremented on every upload; the value before the increment is passed to addUploadTask as
     * the task's order.
     */
    private int uploadIndex = 0;
    private String unusedText;
    /**
     * Recorder duration captured at each uploadAudio call. The last value is subtracted from the
     * next one to give the length of the new segment.
     */
    private List<Long> audioTimestamps = new ArrayList<>();
    /**
     * -1 means append mode. Any other value makes recordAction merge into the entry at that
     * position.
     */
    private int currentActionIndex = -1;

    @Override
    public void setStrokeWidthIndex(int index) {
        strokeWidthIndex = index;
    }

    @Override
    public int getStrokeWidthIndex() {
        return strokeWidthIndex;
    }


    @Override
    public void setStrokeColorIndex(int index) {
        colorIndex = index;
    }

    @Override
    public int getStrokeColorIndex() {
        return colorIndex;
    }

    @Override
    public int getEraserSizeIndex() {
        return eraserIndex;
    }

    @Override
    public File getPhotoFile() {
        return photoFile;
    }

    @Override
    public void createPhotoFile() {
        // The file is named after the current time in milliseconds and placed in the external
        // storage root. It must be created before launching the camera, so that
        // handleActivityResult can read the capture back through getPhotoFile.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void handleActivityResult(final Context context, int requestCode, int resultCode, Intent data, final Callbacks.ResultCallback<Bitmap> callback) {
        // 请求码 1：拍照，2：相册
        String path = null;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and later the plain file path is used. Older versions take the file URI's
                // encoded path, so characters in it may appear percent-encoded.
                path = getPhotoFile() + "";
            } else {
                path = Uri.fromFile(getPhotoFile()).getEncodedPath();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // data must be non-null here, because an album result is read through data.getData().
            path = ImageUtils.getPathFromUri(context, data.getData());
        }

        // Reached when the result was not OK, no path could be resolved, or the request code is
        // neither 1 nor 2. The 101/102 pair returns without touching the recorder.
        if (TextUtils.isEmpty(path) || ((requestCode != 2) && (requestCode != 1))) {
            if (requestCode == 101 && resultCode == 102) {
                return;
            }
            // A recorder that is in any state other than STATUS_START is resumed after 1.5 seconds
            // on the calling thread's looper. This starts a new actionId, resets recordStartTime
            // and calls back with null instead of a bitmap.
            if (recorderBinder != null && recorderBinder.getService().getStatus() != RecorderService.Status.STATUS_START) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionId = UUID.randomUUID().toString().replaceAll("-", "");
                        recorderBinder.getService().resumeRecording(noteId);
                        recordStartTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        callback.onSuccess(null);
                    }
                }, 1500);
            }
            return;
        }

        if (!TextUtils.isEmpty(noteId)) {

            // A new background starts a new entry, so strokes drawn on it and the background
            // upload share this fresh actionId.
            actionId = UUID.randomUUID().toString().replaceAll("-", "");

            if (path != null && !TextUtils.isEmpty(path)) {
                // Holds the local path for now. A successful "backgroundImg" upload replaces it
                // with the download URL, and recordAction copies whichever value is current into
                // the entry.
                backgroundImageUrl = path;
                uploadFile(context, noteId, actionId, path, "backgroundImg", "");
            }

            if (recorderBinder != null) {
                recorderBinder.getService().resumeRecording(noteId);
            }

            // Strokes drawn on the new picture are timed from this moment, not from the original
            // recording start.
            recordStartTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        }

        if (path != null && !TextUtils.isEmpty(path)) {
            final String finalPath = path;

            // target.get() blocks, so loading runs on a worker thread and the bitmap is posted to
            // the main looper. If loading is interrupted or fails, the trace is printed and the
            // callback is never called.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    FutureTarget<Bitmap> target = Glide.with(context)
                            .asBitmap()
                            .load(finalPath)
                            .submit();
                    try {
                        final Bitmap result = target.get();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Writes the current page into actionList, sharing the instance lock with updateActionField
     * and saveActionsToFile so the file never sees a half-updated list. An entry is placed in one
     * of three ways. In merge mode it goes over actionList[currentActionIndex]. Otherwise, if the
     * last entry's actionId equals actionId, it replaces that entry. Otherwise it is appended. For
     * example, with entries [A, B] and actionId equal to B's, repeated stroke calls keep rewriting
     * B instead of adding copies.
     */
    private synchronized void recordAction(int height, int width, String imagePath, boolean isDrawNote) {

        if (TextUtils.isEmpty(actionId)) {
            actionId = UUID.randomUUID().toString().replaceAll("-", "");
        }

        Map actionMap = null;

        // When currentActionIndex points at an existing entry, the pending strokes are appended to
        // that entry once (and then cleared) and its actionId becomes the current one.
        if (currentActionIndex != -1 && currentActionIndex < actionList.size()) {
            actionMap = actionList.get(currentActionIndex);

            List<Map> actions = (List<Map>) actionMap.get("drawActions");

            if (actions == null) {
                actions = new ArrayList<>();
            }
            actions.addAll(drawActions);
            drawActions.clear();

            actionMap.put("drawActions", actions);

            actionId = (String) actionMap.get("actionId");
        } else {
            actionMap = new HashMap<>();
            // The new entry gets a copy of drawActions, so clearing drawActions later does not
            // empty the stored entry.
            actionMap.put("drawActions", new ArrayList<>(drawActions));
            actionMap.put("actionId", actionId);
        }

        // These keys are overwritten in every mode. A stroke-only call from addDrawAction passes
        // 0, 0 and null, so the entry holds zero size and no imagePath until saveBitmap records
        // the page again.
        actionMap.put("height", height);
        actionMap.put("width", width);
        actionMap.put("backgroundImg", backgroundImageUrl);
        actionMap.put("imagePath", imagePath);

        if (recorderBinder != null) {
            // Recorder position at the time the entry is written; it stays 0 while no recorder is
            // bound.
            actionMap.put("duration", recorderBinder.getService().getDuration());
        } else {
            actionMap.put("duration", 0);
        }
        actionMap.put("noteId", noteId);

        if (currentActionIndex != -1 && currentActionIndex < actionList.size()) {
            actionList.set(currentActionIndex, actionMap);
        } else if (actionList.size() > 0) {
            String actionKey = (String) actionList.get(actionList.size() - 1).get("actionId");
            if (!TextUtils.isEmpty(actionKey) && actionKey.equals(actionId)) {
                actionList.set(actionList.size() - 1, actionMap);
            } else {
                actionList.add(actionMap);
            }
        } else {
            actionList.add(actionMap);
        }
        // Outside a merge, strokes are only cleared once the page bitmap is saved. Stroke-by-stroke
        // calls keep them so the entry stays complete.
        if (isDrawNote) {
            drawActions.clear();
        }

        saveActionsToFile(); //保存本地
    }


    /**
     * Writes the page bitmap on a worker thread, then on the main thread records the entry, pauses
     * the recorder and uploads the file. recordAction runs before uploadFile, so the entry with
     * this actionId already exists when the upload result calls updateActionField. Without a
     * noteId only the callback runs.
     */
    @Override
    public void saveBitmap(final Context context, final Bitmap bitmap, int quality, final Callbacks.ResultCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String savedFile = ImageUtils.saveBitmapToFile(bitmap, 100);
                final int height = bitmap.getHeight();
                final int width = bitmap.getWidth();
                // A null path from saveBitmapToFile means the write failed, and the caller gets
                // onError("failed") on the main thread.
                if (savedFile != null) {
                    //判断相册自动保存的设置
                    SharedPreferences settingPreference = context.getSharedPreferences("elnoren_setting_prefrence", Context.MODE_PRIVATE);
                    // The preference defaults to true, and a true value copies the saved file into
                    // the gallery.
                    boolean isCloseAlbum = settingPreference.getBoolean("album_setting", true);
                    if (isCloseAlbum) {
                        ImageUtils.saveToGallery(context, savedFile); //保存到相册
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (noteId != null) {
                                recordAction(height, width, savedFile, true);
                                //实时保存：资源上传，实时保存(指令与图片一体)
                                if (recorderBinder != null) {
                                    // The recorder pause is tagged with the same actionId as the
                                    // entry and the "image" upload, which links the audio segment
                                    // to this page.
                                    recorderBinder.getService().pauseWithMessage(actionId);
                                }
                                uploadFile(context, noteId, actionId, savedFile, "image", "");
                                Log.e("uploadSingleFile---", noteId + "----" + actionId + "---savedFile---" + savedFile);
                            }

                            callback.onSuccess(savedFile);
                        }
                    });

                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("failed");
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void setEraserSizeIndex(int index) {
        eraserIndex = index;
    }

    @Override
    public int getStrokeColor() {
        return colors[colorIndex];
    }

    @Override
    public int getStrokeWidth() {
        // strokeWidthIndex must be 0 to 4. For example, index 4 gives 65.
        return strokeWidths[strokeWidthIndex]; //粗细size
    }

    @Override
    public int getEraserSize() {
        // The eraser reads the pen table, so eraserIndex 0 gives the same 12 as the thinnest pen.
        return strokeWidths[eraserIndex];
    }

    /**
     * Loads the image named by the "Image_Bg" extra, after passing it through
     * ServerSetting.resolve, on a worker thread and posts the bitmap to the main looper. Nothing
     * happens for a null intent or an empty extra. Load failures are only printed, so the callback
     * may never fire.
     */
    @Override
    public void decodeIntentImage(Context context, Intent intent, final Callbacks.ResultCallback<Bitmap> callback) {
        if (intent != null) {
            final String imageFile = intent.getStringExtra("Image_Bg");
            if (!TextUtils.isEmpty(imageFile)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());

                        FutureTarget<Bitmap> target = Glide.with(context)
                                .asBitmap()
                                .load(ServerSetting.resolve(imageFile))
                                .submit();
                        try {
                            final Bitmap result = target.get();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        }

    }

    /*按指定高度缩放图片*/
    @Override
    public void scaleToHeight(Context context, Bitmap bitmap, int height, Callbacks.ResultCallback<Bitmap> callback) {
        Bitmap result = null;
        if (bitmap != null) {
            int currentHeight = bitmap.getHeight();
            int currentWidth = bitmap.getWidth();
            if (currentHeight > 0) {
                // Width keeps the aspect ratio, multiplying before dividing in integers. For
                // example, 800x600 scaled to height 300 gives width 800*300/600 = 400. The
                // callback runs synchronously on the calling thread, and only when a bitmap came
                // back.
                result = BitmapResizer.resize(bitmap, currentWidth * height / currentHeight, height);
            } else {
                // A zero-height bitmap has no ratio to keep, so it becomes a height-by-height
                // square.
                result = BitmapResizer.resize(bitmap, height, height);
            }
        }

        if (result != null && callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void setHandWritingWidthIndex(int index) {
        // This stores the handwriting width index, which getHandWritingWidthIndex returns. It is not
        // checked against any table here.
        this.handWritingWidthIndex = index;
    }

    @Override
    public int getHandWritingWidthIndex() {
        return this.handWritingWidthIndex;
    }

    @Override
    public void setHandWritingColorIndex(int index) {
        // This stores the handwriting colour index, which getHandWritingColorIndex returns.
        this.handWritingColorIndex = index;
    }

    @Override
    public int getHandWritingColorIndex() {
        return this.handWritingColorIndex;
    }

    /**
     * Without a stored code, this asks the server for one and splits data.synccode into syncPrefix
     * and syncCode. On success it marks syncing on and returns the code part. An empty synccode
     * reports the localized failure text. A null result calls neither callback method. When a code
     * is already stored, syncing is switched back on with no server call.
     */
    @Override
    public void startSync(final Context context, final Callbacks.ResultCallback<String> callback) {
        if (TextUtils.isEmpty(syncCode)) {
            new NoteRepository(context).makeClassSyncCode(new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        JSONObject data = result.getJSONObject("data");
                        String synccode = data.getString("synccode");
                        if (!TextUtils.isEmpty(synccode)) {
                            synced = true;
                            syncPrefix = synccode.split("_")[0];
                            syncCode = synccode.split("_")[1];
                            if (callback != null) {
                                callback.onSuccess(syncCode);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(context.getResources().getString(R.string.new_class_failure));
                            }
                        }
                    }
                }

                @Override
                public void onError(String data) {
                    if (callback != null) {
                        callback.onError(data);
                    }
                }
            });

        } else {
            synced = true;
            if (callback != null) {
                callback.onSuccess(syncCode);
            }
        }
    }

    @Override
    public String getSyncCode() {
        return syncCode;
    }

    @Override
    public void stopSync(Context context) {
        // Does nothing unless syncing is on and a code exists. The close request's result is not
        // checked and no callback is made.
        if (synced && !TextUtils.isEmpty(syncCode)) {

            // The session is closed with the rejoined "prefix_code". syncCode is kept, so a later
            // startSync reuses it.
            synced = false;
            new NoteRepository(context).closeSyncClass(syncPrefix + "_" + syncCode);
        }
    }

    @Override
    public boolean isSyncing() {
        return synced;
    }

    @Override
    public List<Map> getActionList() {
        // This returns the live list, not a copy. setActionList replaces the reference that
        // saveActionsToFile later writes.
        return actionList;
    }

    @Override
    public void setActionList(List<Map> actions) {
        this.actionList = actions;
    }


    /**
     * Sends one item, serialized as a JSON string, to the session "prefix_code". Both parts and
     * the item must be present. Results are ignored, so a failed send is not retried.
     */
    private void pushActionRemote(Context context, Map putItem) {
        NoteRepository repository = new NoteRepository(context);
        if (!TextUtils.isEmpty(syncCode) && !TextUtils.isEmpty(syncPrefix) && putItem != null) {

            repository.sendSyncMessage(syncPrefix + "_" + syncCode, JSONObject.toJSONString(putItem), new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String data) {
                }
            });
        }
    }

    /**
     * 字符串时间转为秒
     */
    private Map convertActionTimes(Map putItem) {
        // This is a shallow copy: the inner "data" map is the same object as in params, so the
        // second-based times and backgroundImg also land in params. That converted params is what
        // addDrawAction pushes to the sync session.
        Map convertItem = new HashMap(putItem);
        // Times are measured from recordStartTime. With startTime 12 s and endTime 15 s after it,
        // data gets 12.0 and 15.0. recordStartTime must already be set, by the recorder connecting
        // or by a picture result. data must hold startTime and endTime as "yyyyMMddHHmmss"
        // strings. On a ParseException nothing in data changes and the item is still returned.
        double startTimeSeconds = 0;
        double endTimeSeconds = 0;
        try {
            Map data = (Map) convertItem.get("data");
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");             // 定义一个日期格式化器
            Date startTime = df.parse((String) data.get("startTime"));
            Date endTime = df.parse((String) data.get("endTime"));
            Date timeRecordStart = df.parse(recordStartTime);

            data.put("backgroundImg", backgroundImageUrl);

            long millSecond = (startTime.getTime() - timeRecordStart.getTime());
            startTimeSeconds = (double) (float) millSecond / 1000;
            data.put("startTime", startTimeSeconds);

            long endSecond = (endTime.getTime() - timeRecordStart.getTime());
            endTimeSeconds = (double) (float) endSecond / 1000;
            data.put("endTime", endTimeSeconds);


            convertItem.put("data", data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertItem;
    }

    @Override
    public void addDrawAction(final Context context, Map params) {
        if (params != null) {
            // "type" must be present as an Integer, because it is unboxed directly.
            int messageType = (int) params.get("type");
            // Type 3 clears the background image. It is not stored in drawActions and does not
            // rewrite the entry, but it is still sent or queued for the sync session.
            if (messageType == 3) {
                backgroundImageUrl = null;
            }

            if (messageType != 3) {
                Map putItem = convertActionTimes(params);// 设置时间点
                drawActions.add(putItem);
            }

            if (synced) {
                // Queued items are sent before the current one, so the session receives actions in
                // the order they were drawn.
                if (pendingActions != null && pendingActions.size() > 0) {
                    for (Map pendingItem : pendingActions) {
                        pushActionRemote(context, pendingItem);
                    }
                    pendingActions.clear();
                }

                pushActionRemote(context, params);

            } else if (!synced) {
                pendingActions.add(params);
            }

            if (messageType != 3) {
                // This passes false so drawActions are kept, and the entry is rewritten with all
                // strokes so far (a merged entry gets the new ones once).
                recordAction(0, 0, null, false);
            }
        }
    }

    private void saveActionsToFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread and overwrites "<storageDir><noteId>.tmp", one
                // at a time and not while actionList changes. Every value in it must be Serializable.
                synchronized (DrawNoteModelImpl.this) {
                    String storagePath = AppPaths.getStorageDir() + noteId + ".tmp";
                    File file = new File(storagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                        out.writeObject(actionList);

                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true once the file is read, even if its object is not an ArrayList; in that case
     * actionList is left unchanged. A missing or unreadable file gives false. This runs on the
     * calling thread without the instance lock.
     */
    private boolean loadActionsFromFile() {
        String filePath = AppPaths.getStorageDir() + noteId + ".tmp";
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath))) {
            Object object = in.readObject();
            if (object != null && object instanceof ArrayList) {
                actionList = (List<Map>) object;
            }
            in.close();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void shareToPlatform(final Activity activity, final String title, final String content, SHARE_MEDIA platform, String url, final Callbacks.ResultCallback callBack) {

        // Shares a web link with the given title, description and the app icon as a PNG thumbnail.
        // Only errors reach callBack: an error whose text contains "2008" shows a long toast
        // instead, and start, result and cancel events are ignored.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        UMImage image = new UMImage(activity, R.drawable.ic_ysbj);//缩略图
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        new ShareAction(activity)
                .setPlatform(platform)//传入平台
                .withMedia(web)//分享内容
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (throwable.toString().contains("2008")) {
                            Toast.makeText(activity, activity.getString(R.string.play_share_failed_content), Toast.LENGTH_LONG).show();
                        } else {
                            if (callBack != null) {
                                callBack.onError(activity.getString(R.string.play_share_failed));
                            }
                        }

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).share();
    }

    /**
     * Takes a single reading on a worker thread: it picks a provider and reads its last known fix.
     * No listener is registered, so coordinates appear only if the system already has a cached
     * location.
     */
    private void startLocationUpdates(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    // 通过网络获取地理位置
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    // 通过GPS获取地理位置
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else {
                    // 没有可用的定位方式
                    return;
                }

                fetchLastLocation(activity);
            }
        }).start();
    }

    private void fetchLastLocation(Context context) {
        if (locationManager != null) {
            // getLastKnownLocation can return null, and resolveAddress then leaves both location
            // fields unchanged.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            resolveAddress(context, location);
        }

    }

    private void resolveAddress(Context context, Location location) {
        if (location != null) {
            // Coordinates are stored before geocoding, so they are kept even if the address lookup
            // fails.
            gpsCoordinates = location.getLongitude() + "," + location.getLatitude();

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                // Only the first address is used. For example, a result with an admin area and
                // locality but no sub-locality gives "p:<area>|c:<city>|a:". An IOException from
                // the geocoder leaves geographyId unchanged.
                List<Address> locationList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (locationList != null && !locationList.isEmpty()) {
                    StringBuffer cityBuffer = new StringBuffer();
                    cityBuffer.append("p:")
                            .append(!TextUtils.isEmpty(locationList.get(0).getAdminArea()) ? locationList.get(0).getAdminArea() : "")
                            .append("|")
                            .append("c:")
                            .append(!TextUtils.isEmpty(locationList.get(0).getLocality()) ? locationList.get(0).getLocality() : "")
                            .append("|")
                            .append("a:")
                            .append(!TextUtils.isEmpty(locationList.get(0).getSubLocality()) ? locationList.get(0).getSubLocality() : "");

                    geographyId = cityBuffer.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getGpsCoordinates() {
        return gpsCoordinates;
    }

    @Override
    public String getGeographyId() {
        return geographyId;
    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    @Override
    public void saveNote(final Activity activity, Callbacks.ResultCallback<String> callback) {
        NoteRepository repository = new NoteRepository(activity);
        SharedPreferences userinfo = activity.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);

        // Every save retitles the note with the localized name plus the current "MM-dd HH:mm".
        String title = activity.getResources().getString(R.string.sync_draw_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());

        // noteInfo must already exist, from startNewNote or a successful openNote. The stored
        // content is rebuilt from the current actionList.
        noteInfo.setNoteId(noteId);
        noteInfo.setAbstractText("");
        noteInfo.setTitle(title);
        noteInfo.setNoteType("7");
        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("dataUnits", JSONArray.toJSON(actionList));
        noteInfo.setContent(content.toJSONString());
        noteInfo.setGps(gpsCoordinates);
        noteInfo.setGeographyid(geographyId);

        String userId = userinfo.getString("login_user_id", "");
        String userName = userinfo.getString("login_user_personal_name", "");

        noteInfo.setUserId(userId);
        // Notes created here (with the "voice_" prefix) get a fresh creation time on every save.
        // Opened notes keep theirs and only get one if it is missing.
        if (noteId.startsWith("voice_")) {
            noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else {
            if (noteInfo.getCreateTime() == null) {
                noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
        }
        noteInfo.setUsername(userName);
        noteInfo.setStatu(1);

        repository.updateNote(noteInfo);

        AppLogger.info("DrawNoteModelImpl", JSON.toJSONString(noteInfo), noteId);

        // The recorder saves its audio under the current actionId after the note row is updated.
        // The callback then reports "success" regardless of the repository result.
        if (recorderBinder != null) {
            recorderBinder.getService().saveRecording(actionId);
        }

        if (callback != null) {
            callback.onSuccess("success");
        }

    }

    /**
     * Deletes the encoded and PCM audio file of each audio task. Only when the task rows are
     * removed does it also delete the local .tmp action file and, for notes created here, the note
     * record. An opened note keeps its record.
     */
    private void clearNoteFiles(Activity activity) {
        NoteRepository repository = new NoteRepository(activity);

        List<AudioTask> audioTasks = repository.getAudioTasks(noteId);
        if (audioTasks != null && audioTasks.size() > 0) {
            for (AudioTask task : audioTasks) {
                if (task != null) {
                    File file = new File(task.getLocalFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    File pcmFile = new File(task.getLocalPcmFilePath());
                    if (pcmFile.exists()) {
                        pcmFile.delete();
                    }
                }
            }
        }

        if (repository.deleteAudioTasks(noteId)) {
            String storagePath = AppPaths.getStorageDir() + noteId + ".tmp";
            File file = new File(storagePath);
            if (file.exists()) {
                file.delete();
            }

            if (noteId != null && noteId.startsWith("voice_")) {
                repository.deleteNote(noteId);
            }
        }
    }

    @Override
    public void discardNote(Activity activity) {
        // Recording is stopped before its files are deleted, so the recorder is no longer writing
        // them.
        if (recorderBinder != null) {
            recorderBinder.getService().stopRecording();
        }
        clearNoteFiles(activity);
    }

    @Override
    public void pauseRecording(Activity activity) {
        if (recorderBinder != null) {
            recorderBinder.getService().pauseRecording();
        }
    }

    @Override
    public void resumeRecording(boolean newAction) {
        if (recorderBinder != null) {
            // Recording resumes from pause, ready or prepare, but not when already started. A new
            // actionId is made only when newAction is true.
            if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PAUSE
                    || recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_READY
                    || recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PREPARE
                    ) {
                recorderBinder.getService().resumeRecording(noteId);
            }
        }
        if (newAction) {
            actionId = UUID.randomUUID().toString().replaceAll("-", "");
        }
    }

    @Override
    public void saveRecording() {
        if (recorderBinder != null) {
            recorderBinder.getService().saveRecording(actionId);
        }
    }

    @Override
    public void startNewNote(Activity activity, RecordListener listener) {
        // The "voice_" prefix marks a note created here. saveNote and clearNoteFiles treat
        // such notes differently.
        noteId = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
        recordListener = listener;

        // The binder arrives later in onServiceConnected, so recorderBinder and recordStartTime
        // are still unset when this method returns. Starting as well as binding keeps the service
        // alive after unbindRecorder.
        serviceConnection = new RecorderServiceConnection();

        Intent recorderIntent = new Intent(activity, RecorderService.class);
        recorderIntent.putExtra("recorderType", 1);

        activity.startService(recorderIntent);
        activity.bindService(recorderIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        startLocationUpdates(activity);

        // The note row is inserted right away. It copies the location fields as they stand; the
        // lookup runs on its own thread, so later values reach the note through saveNote.
        createNoteInfo(activity);
    }


    @Override
    public void unbindRecorder(Activity activity) {
        // Only unbinds. The service was also started, so it keeps running until it is stopped.
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }

    private void createNoteInfo(Activity activity) {
        NoteRepository repository = new NoteRepository(activity);
        SharedPreferences userinfo = activity.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);

        String title = activity.getResources().getString(R.string.sync_draw_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());

        noteInfo = new NoteInfo();
        noteInfo.setNoteId(noteId);
        noteInfo.setAbstractText("");
        noteInfo.setTitle(title);
        noteInfo.setNoteType("7");
        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("dataUnits", JSONArray.toJSON(actionList));
        noteInfo.setContent(content.toJSONString());
        noteInfo.setGps(gpsCoordinates);
        noteInfo.setGeographyid(geographyId);

        String userId = userinfo.getString("login_user_id", "");
        String userName = userinfo.getString("login_user_personal_name", "");

        noteInfo.setUserId(userId);
        noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        noteInfo.setUsername(userName);
        noteInfo.setStatu(1);

        repository.insertNote(noteInfo);
    }

    /**
     * Sets the field on the first entry whose actionId matches, and does nothing if none matches.
     * The change is not written to the .tmp file here; it is persisted on the next
     * saveActionsToFile.
     */
    private synchronized void updateActionField(String actionId, String fieldName, String fieldValue) {
        if (actionList != null && actionList.size() > 0) {
            for (Map actionItem : actionList) {
                if (actionItem != null && actionItem.containsKey("actionId")) {
                    if (actionItem.get("actionId").equals(actionId)) {
                        actionItem.put(fieldName, fieldValue);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The noteId and actionId parameters are captured at call time, so the result updates the
     * entry that was current when the upload began, even if the fields move on.
     */
    private void uploadFile(final Context context, final String noteId, final String actionId, final String filePath, final String fileType, final String audioTime) { //上传资源，实时保存
        if (TextUtils.isEmpty(filePath)) {
            AppLogger.info("DrawNoteModelImpl", "文件路径为空，无法上传！文件路径为：" + filePath, noteId);
            return;
        }

        final NoteRepository repository = new NoteRepository(context);
        // The task is registered before posting and keyed "actionId_fileType". It is flagged as
        // audio only for "audioUrl". It is removed only after a successful upload.
        repository.addUploadTask(noteId, actionId + "_" + fileType, filePath, "audioUrl".equals(fileType), false, uploadIndex++);


        RequestParams request = new RequestParams("https://203.0.113.10/file-apis/upload");
        request.addParameter("file", new File(filePath));
        request.setMultipart(true);
        HttpManager.getInstance().post(request, new Callback.ProgressCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the entry points at the local file instead of a URL. The
                // upload task remains registered.
                updateActionField(actionId, fileType, filePath);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String result) { // 业务处理

                if (!TextUtils.isEmpty(result)) {
                    JSONObject resultJson = JSONObject.parseObject(result);

                    // Both "success" and "exist" count as uploaded, and the download URL is built
                    // from the returned objectid.
                    if ("success".equals(resultJson.getString("status")) || "exist".equals(resultJson.getString("status"))) {
                        String downloadUrl = "http://files.example/download/" + resultJson.getString("objectid");
                        AppLogger.info("DrawNoteModelImpl", "文件上传成功，下载url为：" + downloadUrl, noteId);

                        Log.e("DrawNoteModelImpl", "文件上传成功，下载url为：" + downloadUrl + "----filePath---" + filePath + "---" + noteId + "---" + audioTime);


                        if ("backgroundImg".equals(fileType)) {
                            // A background upload also replaces the local path in
                            // backgroundImageUrl, so entries recorded later carry the URL.
                            backgroundImageUrl = downloadUrl;
                        }

                        updateActionField(actionId, fileType, downloadUrl);

                        // Audio entries also keep the local file and the segment length passed in
                        // from uploadAudio.
                        if (fileType.equalsIgnoreCase("audioUrl")) {
                            updateActionField(actionId, "audioLocalPath", filePath);
                            updateActionField(actionId, "audioTime", audioTime);

                        }

                        repository.deleteUploadTask(noteId, actionId + "_" + fileType);
                    } else {
                        AppLogger.error("DrawNoteModelImpl", "文件上传失败", noteId);
                        AppLogger.error("DrawNoteModelImpl", result, noteId);

                        // A failed or empty response likewise stores the local path under the
                        // fileType key.
                        updateActionField(actionId, fileType, filePath);
                    }
                } else {
                    updateActionField(actionId, fileType, filePath);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });

    }

    @Override
    public void uploadAudio(Context context, String audioPath, String actionId) {
        Log.e("uploadAuidoFile------", audioPath);
        Log.e("uploadAuidoFile-itemId", actionId);

        // Each upload is tagged with the length of the new segment, not the total. For example,
        // durations 10 and 25 (in the recorder's unit) give 10 and then 15. Unlike the other
        // methods, this one needs the recorder to be bound.
        long duration = recorderBinder.getService().getDuration();
        if (!audioTimestamps.isEmpty()) {
            long diff = duration - audioTimestamps.get(audioTimestamps.size() - 1);
            uploadFile(context, noteId, actionId, audioPath, "audioUrl", TimeUtils.formatDuration(diff));
        } else {
            uploadFile(context, noteId, actionId, audioPath, "audioUrl", TimeUtils.formatDuration(duration));
        }

        audioTimestamps.add(duration);
    }

    @Override
    public void setCurrentActionIndex(int index) {
        // An index other than -1 makes the next recordAction merge into that entry.
        // clearCurrentActionIndex() returns to append mode.
        currentActionIndex = index;
    }

    @Override
    public boolean hasCurrentActionIndex() {
        return currentActionIndex != -1;
    }

    @Override
    public void clearCurrentActionIndex() {
        currentActionIndex = -1;
    }

    /**
     * Builds the note, then round-trips noteInfo through JSON so that keys in params overwrite the
     * note's same-named fields, and stores the merged note.
     */
    @Override
    public void startNewNoteWithParams(Activity activity, RecordListener listener, Map params) {
        // Starts the note as startNewNote does; the parameters are fields of the new note (e.g.
        // classid).
        startNewNote(activity, listener);
        JSONObject note = (JSONObject) JSON.toJSON(noteInfo);
        note.putAll(params);
        noteInfo = note.toJavaObject(NoteInfo.class);
        new NoteRepository(activity).updateNote(noteInfo);
    }

    /*定位到指定位置*/
    @Override
    public void setRecordingPosition(long position) {
        if (recorderBinder != null) {
            recorderBinder.getService().setPosition(position);
        }
    }

    @Override
    public void openNote(Activity activity, String noteId, RecordListener listener, Callbacks.ResultCallback<Boolean> callBack) {
        if (!TextUtils.isEmpty(noteId)) {
            this.noteId = noteId;
            NoteRepository repository = new NoteRepository(activity);
            noteInfo = repository.getNote(noteId);
            if (noteInfo != null) {
                recordListener = listener;
                // false means the connection only starts the recorder for a reopened note and does
                // not resume it.
                serviceConnection = new RecorderServiceConnection(false);

                Intent recorderIntent = new Intent(activity, RecorderService.class);
                recorderIntent.putExtra("recorderType", 1);

                activity.startService(recorderIntent);
                activity.bindService(recorderIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                startLocationUpdates(activity);

                // Local actions take precedence over the stored note content.
                if (loadActionsFromFile()) { //有本地数据
                    List<AudioTask> audioTasks = repository.getAudioTasks(noteId);
                    if (audioTasks != null && audioTasks.size() > 0) {
                        for (int i = 0; i < audioTasks.size(); i++) {
                            // Any audio task with statu 0 is sent for encoding under the actionId
                            // of the entry at the same position, which assumes tasks and entries
                            // line up by index.
                            if (audioTasks.get(i).getStatu() == 0) {
                                if (actionList != null) {
                                    String actionId = (String) actionList.get(i).get("actionId");
                                    EncodeDrawNoteAudioService.startEncode(activity, noteId, actionId); //录音音频数据转码
                                }
                            }

                        }
                    }

                    if (callBack != null) {
                        callBack.onSuccess(true);
                    }

                } else { //无本地数据

                    // Without a local file, only notes with statu 1 or 2 are rebuilt from the
                    // "dataUnits" in their content. Any other status reports "error". An empty
                    // noteId or a missing note makes no callback at all.
                    if (noteInfo.getStatu() == 1 || noteInfo.getStatu() == 2) {

                        String content = noteInfo.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject jsonObject = JSONObject.parseObject(content);
                            actionList = JSONObject.parseArray(jsonObject.getJSONArray("dataUnits").toJSONString(), Map.class);
                        }
                        if (callBack != null) {
                            callBack.onSuccess(true);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onError("error");
                        }
                    }
                }
            }

        }
    }

    /**
     * Compresses to PNG at quality 100 and encodes with Base64.DEFAULT, which wraps lines. The
     * result is passed through ImageDataUtils.encodeForUpload before it is returned.
     */
    private String encodeBitmapBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        String encodedString = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        return ImageDataUtils.encodeForUpload(encodedString);
    }

    /**
     * Converts the text item's startTime to seconds from recordStartTime (for example, 30 s after
     * it gives 30.0), attaches the brush image, and queues the item as type 4. It is neither sent
     * for sync nor written to an entry here; it joins the page on the next recordAction. A parse
     * failure drops the item.
     */
    @Override
    public void addTextEditorAction(final Context context, Map params, Bitmap bitmap) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");             // 定义一个日期格式化器
            Date itemTime = df.parse((String) params.get("startTime"));
            Date timeRecordStart = df.parse(recordStartTime);

            long millSecond = (itemTime.getTime() - timeRecordStart.getTime());
            double time = (double) (float) millSecond / 1000;
            params.put("startTime", time);
            if (bitmap != null) {
                String base64Image = encodeBitmapBase64(bitmap);
                params.put("brushImage", base64Image);
            }

            Map putItem = new HashMap();
            putItem.put("type", 4);
            putItem.put("data", params);
            drawActions.add(putItem);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public enum DrawNoteLayoutType {
        NONE, OPEN_STROKE_SETTING, SELECTED_STROKE_WIDTH, SELECTED_STROKE_COLOR, OPEN_ERASER_SETTING, SELECTED_ERASER_SIZE, HIDE_ALL_SETTINGS, OPEN_MORE_SETTING, OPEN_PHOTO_ALBUM, OPEN_CAMERA, OPEN_CHARACTER_EDITOR, CLOSE_CHARACTER_EDITOR, OPEN_HAND_WRITING_SETTING, CLOSE_HAND_WRITING_SETTING, OPEN_HAND_WRITING_OBJECT_SETTING, OPEN_HAND_WRITING_BRUSH_SETTING, SELECTED_HAND_WRITING_STROKE_WIDTH, SELECTED_HAND_WRITING_STROKE_COLOR, IS_SYNCING, STOP_SYNCING
    }

    /**
     * Writes recorderBinder and recordStartTime on the outer model when the recorder binds.
     */
    public class RecorderServiceConnection implements ServiceConnection {
        /**
         * Defaults to true, which is the setting startNewNote uses.
         */
        private boolean pauseOnConnect = true;

        public RecorderServiceConnection() {
        }

        public RecorderServiceConnection(boolean pauseOnConnect) {
            this.pauseOnConnect = pauseOnConnect;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderBinder = (RecorderService.RecorderBinder) service;

            recorderBinder.getService().setRecordCallback(recordListener);
            // The recorder is started for the current noteId with a listener set first, so the
            // callbacks cover the whole recording.
            recorderBinder.getService().startRecording(noteId, null, null, 0, false);
            // When true (the default), resumeRecording follows startRecording. openNote
            // passes false, so a reopened note is only started.
            if (pauseOnConnect) {
                recorderBinder.getService().resumeRecording(noteId);
            }

            // Strokes are timed from the moment the service connects.
            recordStartTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Callers check for null before use, except uploadAudio.
            recorderBinder = null;
        }
    }


}
