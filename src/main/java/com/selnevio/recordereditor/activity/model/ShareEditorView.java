package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.listener.RecordListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ShareEditorView extends Callbacks {

    void shareToPlatform(Activity activity, String subject, String content, SHARE_MEDIA target, String imagePath, ResultCallback callback);

    void setShareParams(Context host, Map params);

    void loadImage(Context context, ResultCallback<String> callback);

    void setItems(List<Map> itemList);

    void saveBitmap(Context activity, Bitmap shareBitmap, int index, ResultCallback<String> callback);

    void compressBitmap(Context context, Bitmap sourceBitmap, int targetIndex, ResultCallback<Bitmap> callback);

    void setShareParamsWithImage(Context activity, Map attachmentMap, Bitmap bitmap);

    boolean isRecording();

    String getFilePath();

    void shareWith(Activity activity, RecordListener recordListener);

    void shareWithParams(Activity activity, RecordListener listener, Map shareMap);

    void initShare(Context context);

    void reset();

    List<Map> getRecords();

    void decodeIntentImage(Context context, Intent intent, ResultCallback<Bitmap> callback);

    void saveText(Context activity, String imagePath, String bqText);

    void handleActivityResult(Context context, int requestCode, int resultCode, Intent intent, ResultCallback<Bitmap> callback);

    void saveImageFile(Activity activity, ResultCallback<String> callback);

    void showShareMenu(Activity activity);

    void hideShareMenu(Activity activity);

    void dismissShare(Activity activity);

    void checkPermission(Activity activity, String noteId, RecordListener recordListener, ResultCallback<Boolean> callback);

    void setAutoSave(boolean autoSave);

    void save();

    void setMode(int bqEditorMode);

    int getMode();

    boolean isSaved();

    int getMaxLength();

    void setMaxLength(int progress);

    void setVolume(int volume);

    void setFormat(int format);

    void setQuality(int quality);

    int getQuality();

    void setDuration(long duration);

    int getFrameCount();

    int getWidth();

    int getHeight();

    int getPosition();

    void setPosition(int color);

    String getSubtitle();

    String getTitle();

    String getContent();

    File getOutputFile();

    int getBitrate();

    void release();
}
