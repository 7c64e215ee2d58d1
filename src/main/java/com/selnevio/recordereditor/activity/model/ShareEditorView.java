/*
 * Declares the editor contract for a recorded note. It covers drawing and text actions held as a
 * list of raw Maps, recording control, sync, saving and scaling bitmaps, photo capture and
 * sharing. Pen, handwriting and eraser settings come as paired index setters and value getters,
 * such as setStrokeWidthIndex with getStrokeWidth, so implementations hold the selected indexes as
 * state. Results come back through ResultCallback, several of them typed as Bitmap or String.
 */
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

    /**
     * Uses the raw ResultCallback type, so the result type is not checked at compile time.
     */
    void shareToPlatform(Activity activity, String title, String content, SHARE_MEDIA platform, String url, ResultCallback callback);

    void addDrawAction(Context context, Map params);

    void startSync(Context context, ResultCallback<String> callback);

    /**
     * Takes raw Map elements; this contract fixes neither their keys nor their value types.
     */
    void setActionList(List<Map> actions);

    void saveBitmap(Context context, Bitmap bitmap, int quality, ResultCallback<String> callback);

    void scaleToHeight(Context context, Bitmap bitmap, int height, ResultCallback<Bitmap> callback);

    void addTextEditorAction(Context context, Map params, Bitmap bitmap);

    boolean isSyncing();

    String getSyncCode();

    void startNewNote(Activity activity, RecordListener recordListener);

    void startNewNoteWithParams(Activity activity, RecordListener listener, Map params);

    void stopSync(Context context);

    void saveRecording();

    List<Map> getActionList();

    void decodeIntentImage(Context context, Intent intent, ResultCallback<Bitmap> callback);

    void uploadAudio(Context context, String audioPath, String actionId);

    /**
     * The Bitmap-typed callback receives the decoded image result, as it does in
     * decodeIntentImage.
     */
    void handleActivityResult(Context context, int requestCode, int resultCode, Intent intent, ResultCallback<Bitmap> callback);

    void saveNote(Activity activity, ResultCallback<String> callback);

    void discardNote(Activity activity);

    void pauseRecording(Activity activity);

    void unbindRecorder(Activity activity);

    void openNote(Activity activity, String noteId, RecordListener recordListener, ResultCallback<Boolean> callback);

    void resumeRecording(boolean newAction);

    /**
     * Together with setCurrentActionIndex and hasCurrentActionIndex, this forms a set, clear and
     * test trio over a single index.
     */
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

    void setRecordingPosition(long position);

    int getHandWritingWidthIndex();

    int getStrokeWidth();

    int getEraserSize();

    int getStrokeColorIndex();

    void setStrokeColorIndex(int index);

    String getGeographyId();

    String getGpsCoordinates();

    String getNoteId();

    File getPhotoFile();

    int getHandWritingColorIndex();

    void createPhotoFile();
}
