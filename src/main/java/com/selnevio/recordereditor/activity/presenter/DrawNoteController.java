/*
 * Declares what a drawing-note screen asks of its presenter: opening and closing the stroke,
 * eraser, handwriting and more-options panels, picking stroke, eraser and handwriting values by
 * list index, bringing in camera or album images, saving, discarding and opening notes, starting
 * and stopping sync, sharing, uploading audio and resuming a recording. DrawNotePresenter
 * implements it. It keeps track of the layout it last sent to the view and hands data work to a
 * model. Each index getter reads the same model index that its select method writes.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.listener.RecordListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

public interface DrawNoteController {

    void openStrokeSetting();

    /**
     * position is a list index, not a pixel width. getStrokeWidth returns the width value from the
     * model.
     */
    void selectStrokeWidth(int position);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * position is stored on the model before the recording resumes.
     */
    void resumeRecordingAt(long position);

    void openCamera(final Activity activity);

    void uploadBitmap(Activity activity, Bitmap bitmap);

    void startNewNote(Activity activity, RecordListener recordListener);

    void startNewNoteWithParams(Activity activity, RecordListener recordListener, Map params);

    void openNote(Activity activity, String noteId, RecordListener recordListener);

    void shareToPlatform(Activity activity, String title, String content, SHARE_MEDIA platform, String url);

    void startSync(Context context);

    void saveBitmapPage(Context context, Bitmap bitmap, int height);


    void loadRemoteImage(Context context, Intent imageIntent);

    void addDrawAction(Context context, Map params);

    void addTextEditorAction(Context context, Map params, Bitmap bitmap);

    void uploadAudio(Context context, String audioPath, String actionId);

    /**
     * changeFlag reaches the view as the CHANGE_FLAG extra.
     */
    void closeCharacterEditor(boolean changeFlag);

    /**
     * addNewEditor and changeFlag reach the view as the addNewEditor and CHANGE_FLAG extras.
     */
    void openCharacterEditor(boolean addNewEditor, boolean changeFlag);

    void insertImage(Bitmap bitmap);

    void insertImageWithOption(Bitmap bitmap, boolean background, int action);

    int getStrokeWidthIndex();

    void selectStrokeColor(int position);

    void saveNote(Activity activity);

    void stopSyncing(Context context);

    int getStrokeColorIndex();

    void discardNote(Activity activity);

    void selectEraserSize(int position);

    void openEraserSetting();

    void openSyncManage(Activity activity);

    void selectHandWritingStrokeWidth(int position);

    void hideAllSettings();

    void unbindRecorder(Activity activity);

    void selectHandWritingStrokeColor(int position);

    int getEraserSizeIndex();

    void setCurrentActionIndex(int index);

    void openMoreSetting();

    void openPhotoAlbum();

    File getCaptureFile();

    int getStrokeColor();

    int getStrokeWidth();

    int getEraserSize();

    void toggleHandWritingSetting();

    void openHandWritingBrushSetting();

    void openHandWritingObjectSetting();

    int getHandWritingStrokeWidthIndex();

    int getHandWritingStrokeColorIndex();

    void closeHandWritingSetting();

    String getSyncCode();

    boolean isSyncing();

    void resumeRecording();

    boolean hasCurrentActionIndex();

    void clearCurrentActionIndex();
}
