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

    void addDrawAction(Context context, Map params);

    void startSync(Context context, ResultCallback<String> callback);

    void setActionList(List<Map> actions);

    void saveBitmap(Context activity, Bitmap shareBitmap, int index, ResultCallback<String> callback);

    void compressBitmap(Context context, Bitmap sourceBitmap, int targetIndex, ResultCallback<Bitmap> callback);

    void addTextEditorAction(Context context, Map params, Bitmap bitmap);

    boolean isSyncing();

    String getSyncCode();

    void shareWith(Activity activity, RecordListener recordListener);

    void shareWithParams(Activity activity, RecordListener listener, Map shareMap);

    void stopSync(Context context);

    void reset();

    List<Map> getActionList();

    void decodeIntentImage(Context context, Intent intent, ResultCallback<Bitmap> callback);

    void saveText(Context activity, String imagePath, String bqText);

    void handleActivityResult(Context context, int requestCode, int resultCode, Intent intent, ResultCallback<Bitmap> callback);

    void saveImageFile(Activity activity, ResultCallback<String> callback);

    void showShareMenu(Activity activity);

    void hideShareMenu(Activity activity);

    void dismissShare(Activity activity);

    void checkPermission(Activity activity, String noteId, RecordListener recordListener, ResultCallback<Boolean> callback);

    void setAutoSave(boolean autoSave);

    void clearCurrentActionIndex();

    void setStrokeWidthIndex(int index);

    int getStrokeWidthIndex();

    boolean hasCurrentActionIndex();

    int getStrokeColor();

    void setCurrentActionIndex(int index);

    void setHandWritingColorIndex(int index);

    void setHandWritingWidthIndex(int index);

    void setEraserSizeIndex(int index);

    int getEraserSizeIndex();

    void setDuration(long duration);

    int getHandWritingWidthIndex();

    int getStrokeWidth();

    int getEraserSize();

    int getStrokeColorIndex();

    void setStrokeColorIndex(int index);

    String getGeographyId();

    String getGpsCoordinates();

    String getNoteId();

    File getOutputFile();

    int getHandWritingColorIndex();

    void release();
}
