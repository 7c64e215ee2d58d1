/*
 * Presenter between a drawing-note view and its model. Panel requests become view.switchLayout
 * calls tagged with a DrawNoteLayoutType. Data work such as images, notes, sync, sharing and audio
 * goes to the model, with callbacks that update the view. The layoutType field remembers the last
 * layout sent, so calling an open method again while its panel is current closes it through
 * hideAllSettings. Select methods store a new index on the model and send the old one in a
 * prevPosition extra. The stroke and eraser select methods then hide the settings.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.activity.SyncDrawBoardManageActivity;
import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;
import com.selnevio.recordereditor.activity.model.ShareEditorView;
import com.selnevio.recordereditor.activity.view.IRecordEditView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DrawNotePresenter implements DrawNoteController {
    /**
     * Last layout type sent to the view. It starts as NONE, which matches none of the open checks,
     * so the first call to any open method opens its panel.
     */
    private DrawNoteModelImpl.DrawNoteLayoutType layoutType = DrawNoteModelImpl.DrawNoteLayoutType.NONE;
    /**
     * Protected so that subclasses can use the same view and model. The constructor stores both
     * without checks.
     */
    protected IRecordEditView view;
    protected ShareEditorView model;

    public DrawNotePresenter(IRecordEditView view, ShareEditorView model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void openStrokeSetting() {
        // 打开或者关闭笔触设置
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_STROKE_SETTING == layoutType ||
                DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_STROKE_COLOR == layoutType ||
                DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_STROKE_WIDTH == layoutType
                ) {
            // The panel counts as open while layoutType is OPEN_STROKE_SETTING or one of the two
            // stroke SELECTED_ types, so a second tap closes it.
            hideAllSettings();
        } else {
            // hideAllSettings runs first, so any other panel is closed before the stroke panel is
            // shown. It leaves layoutType at HIDE_ALL_SETTINGS, which the next line overwrites.
            hideAllSettings();
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_STROKE_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_STROKE_SETTING, null);
        }
    }

    @Override
    public void selectStrokeWidth(int position) {
        // Stroke width is stored as the model's stroke width index, and getStrokeWidthIndex reads the
        // same index.
        int prevPosition = model.getStrokeWidthIndex();
        // Example: with a stored index of 1 and position 3, the model index becomes 3 and the view
        // gets SELECTED_STROKE_WIDTH with prevPosition 1, then HIDE_ALL_SETTINGS. With position 1
        // the view gets only HIDE_ALL_SETTINGS.
        if (prevPosition != position) {
            //笔触宽度更新
            model.setStrokeWidthIndex(position);
            Intent intent = new Intent();
            intent.putExtra("prevPosition", prevPosition);
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_STROKE_WIDTH;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_STROKE_WIDTH, intent);
            // This runs after the SELECTED_ switch, so the view handles the selection before the
            // panel closes, and layoutType ends as HIDE_ALL_SETTINGS.
            hideAllSettings();
        } else {
            hideAllSettings();
        }
    }

    @Override
    public int getStrokeWidthIndex() {
        return model.getStrokeWidthIndex();
    }

    @Override
    public void selectStrokeColor(int position) {
        // Same flow as selectStrokeWidth, on the model's stroke colour index, which getStrokeColorIndex
        // also reads.
        int prevPosition = model.getStrokeColorIndex();
        // Unchanged position: nothing is written to the model, and only hideAllSettings runs.
        if (prevPosition != position) {
            model.setStrokeColorIndex(position);
            Intent intent = new Intent();
            intent.putExtra("prevPosition", prevPosition);
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_STROKE_COLOR;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_STROKE_COLOR, intent);
            hideAllSettings();
        } else {
            hideAllSettings();
        }
    }

    @Override
    public int getStrokeColorIndex() {
        return model.getStrokeColorIndex();
    }

    @Override
    public void openEraserSetting() {
        // 打开或者关闭橡皮擦设置
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_ERASER_SETTING == layoutType ||
                DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_ERASER_SIZE == layoutType
                ) {
            hideAllSettings();
        } else {
            hideAllSettings();
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_ERASER_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_ERASER_SETTING, null);
        }
    }

    @Override
    public void hideAllSettings() {
        // 关闭所有设置
        layoutType = DrawNoteModelImpl.DrawNoteLayoutType.HIDE_ALL_SETTINGS;
        view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.HIDE_ALL_SETTINGS, null);
    }

    @Override
    public int getEraserSizeIndex() {
        // Eraser size is kept as the model's eraser size index, which selectEraserSize writes.
        return model.getEraserSizeIndex();
    }

    @Override
    public void openMoreSetting() {
        // 打开或者关闭更多选项
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_MORE_SETTING == layoutType) {
            hideAllSettings();
        } else {
            hideAllSettings();
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_MORE_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_MORE_SETTING, null);
        }
    }

    @Override
    public void openCamera(Activity activity) {
        // A second call while layoutType is still OPEN_CAMERA only hides the settings and does not
        // build another capture intent. onActivityResult does not reset layoutType, so it stays
        // OPEN_CAMERA until some other layout call changes it.
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_CAMERA == layoutType) {
            hideAllSettings();
        } else {
            // The model creates the photo file first, so that getCaptureFile returns the file made
            // for this capture as the EXTRA_OUTPUT target.
            model.createPhotoFile();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File captureFile = getCaptureFile();
            Uri captureUri = null;
            // 7.0 以上的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                    captureUri = FileProvider.getUriForFile(view.getContext(), activityInfo.metaData.getString("FILE_PROVIDER"), captureFile);
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the activity's info can't be found, captureUri stays null and the intent
                    // is still sent with a null EXTRA_OUTPUT.
                    e.printStackTrace();
                }
            } else {
                // Below API 24 a plain file URI is accepted.
                captureUri = Uri.fromFile(captureFile);
            }

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    captureUri);
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_CAMERA;
            // The presenter does not start the capture. The view receives the prepared intent
            // together with the OPEN_CAMERA layout.
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_CAMERA, captureIntent);
        }
    }

    @Override
    public void openPhotoAlbum() {
        // Same toggle rule as openCamera. A repeated call while the album layout is current only
        // hides the settings.
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_PHOTO_ALBUM == layoutType) {
            hideAllSettings();
        } else {
            Intent imageIntent = new Intent();
            imageIntent.setAction(Intent.ACTION_PICK);
            imageIntent.setType("image/*");
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_PHOTO_ALBUM;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_PHOTO_ALBUM, imageIntent);
        }
    }

    @Override
    public File getCaptureFile() {
        return model.getPhotoFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The view is finished before the model decodes the result. The model receives the
        // requestCode and resultCode unchanged and decides what to do with them.
        view.finishView();
        model.handleActivityResult(view.getContext(), requestCode, resultCode, data, new Callbacks.ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                // A null bitmap is skipped, so the background is left as it was, but showProgress
                // still runs.
                if (result != null) {
                    view.showBackground(result);
                }
                view.showProgress();
            }

            @Override
            public void onError(String message) {
                // Errors show no message. Only showProgress runs, as in onSuccess.
                view.showProgress();
            }
        });

    }

    @Override
    public void insertImageWithOption(Bitmap bitmap, final boolean background, final int position) {
        // A save error is shown as a toast.
        model.saveBitmap(view.getContext(), bitmap, position, new Callbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //文件保存成功,显示提示窗口
                view.showDialog(result, background, position);
            }

            @Override
            public void onError(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public void insertImage(Bitmap bitmap) {
        // Saves at position 0. On success the result string becomes the note title rather than
        // opening a dialog.
        model.saveBitmap(view.getContext(), bitmap, 0, new Callbacks.ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                view.setNoteTitle(result);
            }

            @Override
            public void onError(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public void selectEraserSize(int position) {
        // Same flow as selectStrokeWidth, on the model's eraser size index.
        int prevPosition = model.getEraserSizeIndex();
        if (prevPosition != position) {
            model.setEraserSizeIndex(position);
            Intent intent = new Intent();
            intent.putExtra("prevPosition", prevPosition);
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_ERASER_SIZE;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_ERASER_SIZE, intent);
            hideAllSettings();
        } else {
            hideAllSettings();
        }
    }

    @Override
    public int getStrokeColor() {
        // Stroke colour, stroke width and eraser size read the model's values, not the indices.
        return model.getStrokeColor();
    }

    @Override
    public void setCurrentActionIndex(int index) {
        // Pass-through to the model. hasCurrentActionIndex and clearCurrentActionIndex read and
        // reset the same model state.
        model.setCurrentActionIndex(index);
    }

    @Override
    public int getStrokeWidth() {
        return model.getStrokeWidth();
    }

    @Override
    public int getEraserSize() {
        return model.getEraserSize();
    }

    @Override
    public void loadRemoteImage(Context context, Intent imageIntent) {
        // The model decodes the image from the picker's intent. Decode errors are dropped with no
        // message, so only a decoded bitmap reaches showBackground.
        model.decodeIntentImage(context, imageIntent, new Callbacks.ResultCallback<Bitmap>() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(Bitmap result) {
                view.showBackground(result);
            }
        });
    }

    @Override
    public void openCharacterEditor(boolean addNewEditor, boolean changeFlag) {
        Intent intent = new Intent();
        intent.putExtra("addNewEditor", addNewEditor);
        intent.putExtra("CHANGE_FLAG", changeFlag);
        // No toggle check, so every call sends OPEN_CHARACTER_EDITOR, even if the editor is
        // already open.
        layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_CHARACTER_EDITOR;
        view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_CHARACTER_EDITOR, intent);
    }

    @Override
    public void closeCharacterEditor(boolean changeFlag) {
        // Unconditional close. changeFlag is passed through as the CHANGE_FLAG extra, just as on
        // open.
        layoutType = DrawNoteModelImpl.DrawNoteLayoutType.CLOSE_CHARACTER_EDITOR;
        Intent intent = new Intent();
        intent.putExtra("CHANGE_FLAG", changeFlag);
        view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.CLOSE_CHARACTER_EDITOR, intent);
    }

    @Override
    public void saveBitmapPage(Context context, Bitmap bitmap, int height) {
        // Scaling errors are ignored. Only a successful result reaches view.saveBitmap.
        model.scaleToHeight(context, bitmap, height, new Callbacks.ResultCallback<Bitmap>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(Bitmap result) {
                view.saveBitmap(result);
            }
        });
    }

    @Override
    public void toggleHandWritingSetting() {
        // Only OPEN_HAND_WRITING_SETTING counts as open. After a brush or object sub-panel or a
        // handwriting selection, layoutType differs, so the next toggle opens the panel again.
        // Unlike the stroke and eraser panels, no hideAllSettings call is made.
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_SETTING == layoutType) {
            //关闭手写设置
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.CLOSE_HAND_WRITING_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.CLOSE_HAND_WRITING_SETTING, null);
        } else {
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_SETTING, null);
        }
    }

    @Override
    public void openHandWritingBrushSetting() {
        // A no-op if the brush sub-panel is already current. It never closes the sub-panel.
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_BRUSH_SETTING != layoutType) {
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_BRUSH_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_BRUSH_SETTING, null);
        }
    }

    @Override
    public void openHandWritingObjectSetting() {
        // Same rule as the brush sub-panel: it only switches in, never toggles out.
        if (DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_OBJECT_SETTING != layoutType) {
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_OBJECT_SETTING;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.OPEN_HAND_WRITING_OBJECT_SETTING, null);
        }
    }

    @Override
    public void selectHandWritingStrokeWidth(int position) {
        int prevPosition = model.getHandWritingWidthIndex();
        // Unlike selectStrokeWidth, no hideAllSettings follows, so layoutType stays
        // SELECTED_HAND_WRITING_STROKE_WIDTH. An unchanged position sends nothing at all.
        if (prevPosition != position) {
            model.setHandWritingWidthIndex(position);
            Intent intent = new Intent();
            intent.putExtra("prevPosition", prevPosition);
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_HAND_WRITING_STROKE_WIDTH;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_HAND_WRITING_STROKE_WIDTH, intent);
        }
    }

    @Override
    public int getHandWritingStrokeWidthIndex() {
        return model.getHandWritingWidthIndex();
    }

    @Override
    public void selectHandWritingStrokeColor(int position) {
        int prevPosition = model.getHandWritingColorIndex();
        // Same as selectHandWritingStrokeWidth, on the handwriting colour index. The view is not
        // told to hide anything.
        if (prevPosition != position) {
            model.setHandWritingColorIndex(position);
            Intent intent = new Intent();
            intent.putExtra("prevPosition", prevPosition);
            layoutType = DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_HAND_WRITING_STROKE_COLOR;
            view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.SELECTED_HAND_WRITING_STROKE_COLOR, intent);
        }
    }

    @Override
    public int getHandWritingStrokeColorIndex() {
        return model.getHandWritingColorIndex();
    }

    @Override
    public void closeHandWritingSetting() {
        // Unconditional. It sends the close layout even if the handwriting panel is not open.
        layoutType = DrawNoteModelImpl.DrawNoteLayoutType.CLOSE_HAND_WRITING_SETTING;
        view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.CLOSE_HAND_WRITING_SETTING, null);
    }

    @Override
    public void startSync(Context context) {
        // layoutType becomes IS_SYNCING only in the success callback. The sync code from the model
        // goes to the view as the syncCode extra. On error only a toast is shown and layoutType is
        // left unchanged.
        model.startSync(context, new Callbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Intent syncIntent = new Intent();
                syncIntent.putExtra("syncCode", result);
                layoutType = DrawNoteModelImpl.DrawNoteLayoutType.IS_SYNCING;
                view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.IS_SYNCING, syncIntent);
            }

            @Override
            public void onError(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public String getSyncCode() {
        return model.getSyncCode();
    }

    @Override
    public void stopSyncing(Context context) {
        // The model stops syncing before the view switches layout. Both steps run whether or not
        // syncing was active.
        model.stopSync(context);
        layoutType = DrawNoteModelImpl.DrawNoteLayoutType.STOP_SYNCING;
        view.switchLayout(DrawNoteModelImpl.DrawNoteLayoutType.STOP_SYNCING, null);

    }

    @Override
    public boolean isSyncing() {
        return model.isSyncing();
    }

    @Override
    public void addDrawAction(Context context, Map params) {
        model.addDrawAction(context, params);
    }

    @Override
    public void shareToPlatform(Activity activity, String title, String content, SHARE_MEDIA platform, String url) {
        // A raw ResultCallback is used, so onSuccess receives an Object. Success does nothing, and
        // errors show a toast.
        model.shareToPlatform(activity, title, content, platform, url, new Callbacks.ResultCallback() {
            @Override
            public void onError(String message) {
                view.showToast(message);
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    @Override
    public void startNewNote(Activity activity, RecordListener recordListener) {
        model.startNewNote(activity, recordListener);
    }

    @Override
    public void startNewNoteWithParams(Activity activity, RecordListener recordListener, Map params) {
        model.startNewNoteWithParams(activity, recordListener, params);
    }

    @Override
    public void uploadBitmap(Activity activity, Bitmap bitmap) {
        // The view is finished first. The bitmap is then saved, and only if that succeeds is the
        // note saved.
        view.finishView();
        // Saves at position 0, as insertImage does. activity is used inside the nested callback,
        // so it must stay effectively final.
        model.saveBitmap(view.getContext(), bitmap, 0, new Callbacks.ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                model.saveNote(activity, new Callbacks.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        view.showProgress();
                        view.setEditable(true);
                    }

                    @Override
                    public void onError(String message) {
                        view.showProgress();
                        view.showToast(message);
                    }
                });
            }

            // A failed first save stops the chain, ending the progress and showing the error.
            @Override
            public void onError(String message) {
                view.showProgress();
                view.showToast(message);
            }
        });

    }

    @Override
    public void saveNote(Activity activity) {
        // Same callbacks as the second step of uploadBitmap: showProgress runs in both cases, and
        // setEditable(true) runs only on success.
        model.saveNote(activity, new Callbacks.ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                view.showProgress();
                view.setEditable(true);
            }

            @Override
            public void onError(String message) {
                view.showProgress();
                view.showToast(message);
            }
        });
    }

    @Override
    public void discardNote(Activity activity) {
        model.discardNote(activity);
    }

    @Override
    public void uploadAudio(Context context, String audioPath, String actionId) {
        model.uploadAudio(context, audioPath, actionId);
    }

    @Override
    public void openSyncManage(Activity activity) {
        // The action list is cast to Serializable for the bundle. If the model returns a List type
        // that isn't Serializable, this cast throws ClassCastException.
        List<Map> allList = model.getActionList();
        Intent intent = new Intent(activity, SyncDrawBoardManageActivity.class);
        Bundle bundle = new Bundle();
        String gpsInfo = model.getGpsCoordinates();
        String addressInfo = model.getGeographyId();
        String noteId = model.getNoteId();
        bundle.putSerializable("allList", (Serializable) allList);
        // The bundle values come from the model's GPS coordinates, geography id and note id, under
        // the keys gpsInfo, addressInfo and noteId.
        bundle.putString("gpsInfo", gpsInfo);
        bundle.putString("noteId", noteId);
        bundle.putString("addressInfo", addressInfo);
        intent.putExtras(bundle);
        // The request code sent is SyncDrawBoardManageActivity.REQUEST_CODE. onActivityResult
        // passes the code on unchanged to the model.
        view.startActivityForResult(intent, SyncDrawBoardManageActivity.REQUEST_CODE);
    }

    @Override
    public void resumeRecording() {
        // Passes true to the model. resumeRecordingAt passes false after setting the position.
        model.resumeRecording(true);
    }

    @Override
    public void resumeRecordingAt(long position) {
        // Seeks the recording to the given position and resumes it without a new action. Only
        // resumeRecording() starts a new action.
        model.setRecordingPosition(position);
        // The position is set before resuming, so playback resumes from the new point.
        model.resumeRecording(false);
    }

    @Override
    public boolean hasCurrentActionIndex() {
        return model.hasCurrentActionIndex();
    }

    @Override
    public void clearCurrentActionIndex() {
        model.clearCurrentActionIndex();
    }

    @Override
    public void openNote(final Activity activity, String noteId, RecordListener recordListener) {
        // Progress is shown on both outcomes, and the manage screen opens only when the note
        // opens.
        model.openNote(activity, noteId, recordListener, new Callbacks.ResultCallback<Boolean>() {
            @Override
            public void onError(String message) {
                view.showProgress();
            }

            @Override
            public void onSuccess(Boolean opened) {
                view.showProgress();
                openSyncManage(activity);
            }
        });

    }

    @Override
    public void addTextEditorAction(Context context, Map params, Bitmap bitmap) {
        model.addTextEditorAction(context, params, bitmap);
    }

    @Override
    public void unbindRecorder(Activity activity) {
        model.unbindRecorder(activity);
    }
}
