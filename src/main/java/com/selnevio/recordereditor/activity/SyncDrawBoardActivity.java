/*
 * Hosts the drawing-note screen. View events (clicks, board callbacks and activity results) go to
 * drawNoteController, and the controller answers through the IRecordEditView methods, chiefly
 * switchLayout, which opens and closes the setting panels and moves the selected marks. Stroke
 * width, color and eraser size are held as indexes in the controller; the choice rows are built
 * once in onCreate, and a click is mapped back to an index by its position in its row. Inserting a
 * photo takes two steps: switchLayout keeps the picker intent and asks for the page to be saved,
 * and setNoteTitle starts the picker once that save is reported.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevio.core.views.components.BullsView;
import com.selnevio.core.views.drawingBoard.DrawBoardTouchListener;
import com.selnevio.core.views.drawingBoard.ScaleSketchView;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl.DrawNoteLayoutType;
import com.selnevio.recordereditor.activity.presenter.DrawNoteController;
import com.selnevio.recordereditor.activity.presenter.DrawNotePresenter;
import com.selnevio.recordereditor.activity.view.IRecordEditView;
import com.selnevio.utils.CountdownHelper;

import java.util.Map;

/**
 * The drawing-board note: strokes and text boxes on the board, recorded with the audio (DrawNotePresenter over
 * DrawNoteModelImpl and RecorderService), pages under background photos, and a live sync code for the strokes.
 * A new note starts when the countdown ends (SyncDrawBoardActivity$1; extra "shareParams" holds the new note's fields);
 * extra "noteId" reopens a saved note through its pages (SyncDrawBoardManageActivity).
 */
public class SyncDrawBoardActivity extends Activity implements IRecordEditView, RecordListener,
        ScaleSketchView.EditModeChangeListener, View.OnClickListener {
    /**
     * Request codes for the stored picker; pendingRequest holds one of these until setNoteTitle
     * starts the picker.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Raw map from the serializable "shareParams" extra; it is null when that extra is absent.
     */
    Map shareParams;
    DrawNoteController drawNoteController;

    private ScaleSketchView sketchView;
    private ScaleSketchView characterPad;
    private TextView titleView;
    private TextView syncButton;
    private TextView syncCodeView;
    private ImageView strokeTool;
    private View boardLock;
    private View progressBar;
    private View strokeSetting;
    private View eraserSetting;
    private View moreSetting;
    private View characterEditor;
    private LinearLayout strokeWidthChoices;
    private LinearLayout strokeColorChoices;
    private LinearLayout eraserSizeChoices;
    /** The album or camera intent, started once the current page is saved. */
    private Intent pendingPicker;
    /**
     * Set together with pendingPicker in switchLayout.
     */
    private int pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_draw_board);
        drawNoteController = new DrawNotePresenter(this, new DrawNoteModelImpl());
        shareParams = (Map) getIntent().getSerializableExtra("shareParams");

        sketchView = findViewById(R.id.sketch_view);
        characterPad = findViewById(R.id.character_pad);
        titleView = findViewById(R.id.top_title);
        syncButton = findViewById(R.id.top_menu_to_sync);
        syncCodeView = findViewById(R.id.sync_code_tv);
        strokeTool = findViewById(R.id.tool_stroke);
        boardLock = findViewById(R.id.board_lock);
        progressBar = findViewById(R.id.progress_bar);
        strokeSetting = findViewById(R.id.stroke_setting_layout);
        eraserSetting = findViewById(R.id.eraser_setting_layout);
        moreSetting = findViewById(R.id.more_setting_layout);
        characterEditor = findViewById(R.id.character_editor_layout);
        strokeWidthChoices = findViewById(R.id.stroke_width_layout);
        strokeColorChoices = findViewById(R.id.stroke_color_layout);
        // The eraser panel itself is the row of size choices, so its children are the eraser sizes
        // in order.
        eraserSizeChoices = (LinearLayout) eraserSetting;

        sketchView.setEditModeChangeListener(this);
        // The pad's strokes make handwritten glyphs for the text boxes; the board is in DRAG mode meanwhile,
        // so onElementAdded knows them by the open character editor.
        characterPad.setEditModeChangeListener(this);
        // Adds one width image and one eraser image for each entry in strokeWidths, so both rows
        // have the same length and positions match the controller's indexes.
        for (int i = 0; i < DrawNoteModelImpl.strokeWidths.length; i++) {
            addChoice(strokeWidthChoices, new ImageView(this));
            addChoice(eraserSizeChoices, new ImageView(this));
        }
        // Adds one dot for each palette color; every dot shares the same second color.
        for (int color : DrawNoteModelImpl.colors) {
            BullsView dot = new BullsView(this);
            dot.setColors(color, getResources().getColor(R.color.color_3399cc));
            addChoice(strokeColorChoices, dot);
        }
        // Each width and eraser image gets its selected or plain picture from the controller's
        // indexes; only the current color dot is marked, and the other dots are left as they were
        // created.
        for (int i = 0; i < DrawNoteModelImpl.strokeWidths.length; i++) {
            showChoice(strokeWidthChoices, i, i == drawNoteController.getStrokeWidthIndex());
            showChoice(eraserSizeChoices, i, i == drawNoteController.getEraserSizeIndex());
        }
        showChoice(strokeColorChoices, drawNoteController.getStrokeColorIndex(), true);
        // All of these controls route to onClick; the choice views were already given this
        // listener in addChoice.
        for (int id : new int[]{R.id.top_menu_close, R.id.top_menu_help, R.id.top_menu_to_sync, R.id.top_menu_save,
                R.id.tool_stroke, R.id.tool_eraser, R.id.tool_text, R.id.tool_photo, R.id.photo_album,
                R.id.photo_camera, R.id.character_insert, R.id.character_done}) {
            findViewById(id).setOnClickListener(this);
        }

        // Shows any background image the intent carries before either branch runs.
        drawNoteController.loadRemoteImage(this, getIntent());
        String noteId = getIntent().getStringExtra("noteId");
        // TextUtils.isEmpty treats a null extra and an empty string alike, so both start a new
        // note.
        if (TextUtils.isEmpty(noteId)) {
            // The note and its recording start when the countdown ends; the sync button waits for them.
            syncButton.setClickable(false);
            CountdownHelper.setFinishListener(new SyncDrawBoardActivity$1(this));
            CountdownHelper.start(findViewById(R.id.countdown_tv));
        } else {
            // Shows the progress bar (see finishView) while openNote loads the saved note.
            finishView();
            drawNoteController.openNote(this, noteId, this);
        }
    }

    private void addChoice(LinearLayout choices, View choice) {
        // A width of 0 with weight 1 shares the row equally among all the choices.
        choices.addView(choice, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        choice.setOnClickListener(this);
    }

    /**
     * A dot toggles its stroke mark; an image choice switches between the selected and plain image
     * arrays at the same position, so those arrays must be at least as long as the row.
     */
    private void showChoice(LinearLayout choices, int position, boolean selected) {
        View choice = choices.getChildAt(position);
        if (choice instanceof BullsView) {
            ((BullsView) choice).setStorkShow(selected);
        } else {
            ((ImageView) choice).setImageResource((selected ? DrawNoteModelImpl.strokeWithSelectedImages
                    : DrawNoteModelImpl.strokeWithImages)[position]);
        }
    }

    private void usePen() {
        // The color and width are both set from the controller's indexes, and the tool icon shows
        // the curve image for the current color index.
        sketchView.setPaintColor(drawNoteController.getStrokeColorIndex());
        sketchView.setPaintWidth(drawNoteController.getStrokeWidthIndex());
        strokeTool.setImageResource(DrawNoteModelImpl.curveImages[drawNoteController.getStrokeColorIndex()]);
    }

    private void useEraser() {
        // Eraser mode takes its width from the eraser index, which is separate from the pen's
        // width index.
        sketchView.setEraserMode();
        sketchView.setPaintWidth(drawNoteController.getEraserSizeIndex());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The choice rows are checked by parent before any id, because choice views are created
        // here without ids.
        if (v.getParent() == strokeWidthChoices) {
            drawNoteController.selectStrokeWidth(strokeWidthChoices.indexOfChild(v));
        } else if (v.getParent() == strokeColorChoices) {
            drawNoteController.selectStrokeColor(strokeColorChoices.indexOfChild(v));
        } else if (v.getParent() == eraserSizeChoices) {
            drawNoteController.selectEraserSize(eraserSizeChoices.indexOfChild(v));
        } else if (id == R.id.top_menu_close) {
            // Closing without saving drops the note, its recording and its files.
            if (drawNoteController.isSyncing()) {
                // Any live sync is stopped before the note is discarded.
                drawNoteController.stopSyncing(this);
            }
            drawNoteController.discardNote(this);
            finish();
        } else if (id == R.id.top_menu_help) {
            startActivity(new Intent(this, GestureHelpActivity.class));
        } else if (id == R.id.top_menu_to_sync) {
            if (drawNoteController.isSyncing()) {
                drawNoteController.stopSyncing(this);
            } else {
                drawNoteController.startSync(this);
            }
        } else if (id == R.id.top_menu_save) {
            // The whole board, as a captured bitmap, goes to the controller for upload.
            drawNoteController.uploadBitmap(this, sketchView.captureBitmap());
        } else if (id == R.id.tool_stroke) {
            drawNoteController.openStrokeSetting();
        } else if (id == R.id.tool_eraser) {
            drawNoteController.openEraserSetting();
        } else if (id == R.id.tool_text) {
            // The text tool toggles the character editor: it closes the editor when visible and
            // opens it otherwise.
            if (characterEditor.getVisibility() == View.VISIBLE) {
                drawNoteController.closeCharacterEditor(false);
            } else {
                drawNoteController.openCharacterEditor(true, false);
            }
        } else if (id == R.id.tool_photo) {
            drawNoteController.openMoreSetting();
        } else if (id == R.id.photo_album) {
            drawNoteController.openPhotoAlbum();
        } else if (id == R.id.photo_camera) {
            drawNoteController.openCamera(this);
        } else if (id == R.id.character_insert) {
            // The handwritten glyph goes into the active text box.
            Bitmap glyph = characterPad.captureBitmap();
            Map glyphAction = sketchView.drawBitmapOnEditor(glyph);
            // Only a non-null action from the board is recorded; the pad is cleared either way, so
            // the next glyph starts on an empty pad.
            if (glyphAction != null) {
                drawNoteController.addTextEditorAction(this, glyphAction, glyph);
            }
            characterPad.clearBoard();
        } else if (id == R.id.character_done) {
            drawNoteController.closeCharacterEditor(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SyncDrawBoardManageActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // The chosen page goes on: its strokes and text boxes are replayed, its photo shown, and what is drawn
            // next joins it.
            drawNoteController.setCurrentActionIndex(data.getIntExtra("position", 0));
            sketchView.restoreDrawActions((Map) data.getSerializableExtra("page"));
            drawNoteController.loadRemoteImage(this, data);
        }
        // Every result, including the page result handled above, is also passed to the controller.
        drawNoteController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The finish listener is set on the CountdownHelper class, so it is cleared here to keep a
        // later countdown from reaching this closed screen.
        CountdownHelper.setFinishListener(null);
        drawNoteController.unbindRecorder(this);
        super.onDestroy();
    }

    @Override
    public void switchLayout(DrawNoteLayoutType type, Intent intent) {
        switch (type) {
            case OPEN_STROKE_SETTING:
                strokeSetting.setVisibility(View.VISIBLE);
                usePen();
                break;
            case OPEN_ERASER_SETTING:
                eraserSetting.setVisibility(View.VISIBLE);
                useEraser();
                break;
            case OPEN_MORE_SETTING:
                moreSetting.setVisibility(View.VISIBLE);
                break;
            case HIDE_ALL_SETTINGS:
                strokeSetting.setVisibility(View.GONE);
                eraserSetting.setVisibility(View.GONE);
                moreSetting.setVisibility(View.GONE);
                break;
            case SELECTED_STROKE_WIDTH:
                // prevPosition in the controller's intent unmarks the old choice (0 when absent),
                // and the controller's current index is then marked.
                showChoice(strokeWidthChoices, intent.getIntExtra("prevPosition", 0), false);
                showChoice(strokeWidthChoices, drawNoteController.getStrokeWidthIndex(), true);
                usePen();
                break;
            case SELECTED_STROKE_COLOR:
                showChoice(strokeColorChoices, intent.getIntExtra("prevPosition", 0), false);
                showChoice(strokeColorChoices, drawNoteController.getStrokeColorIndex(), true);
                usePen();
                break;
            case SELECTED_ERASER_SIZE:
                showChoice(eraserSizeChoices, intent.getIntExtra("prevPosition", 0), false);
                showChoice(eraserSizeChoices, drawNoteController.getEraserSizeIndex(), true);
                useEraser();
                break;
            case OPEN_PHOTO_ALBUM:
            case OPEN_CAMERA:
                // A new photo starts a new page: the current one is saved first (setNoteTitle starts the picker).
                moreSetting.setVisibility(View.GONE);
                // Closing the character editor also returns the board to drawing mode before the
                // page is captured.
                showCharacterEditor(false);
                pendingPicker = intent;
                pendingRequest = type == DrawNoteLayoutType.OPEN_CAMERA ? REQUEST_CAMERA : REQUEST_ALBUM;
                // The captured page is handed over for saving; setNoteTitle starts the stored
                // picker once the save is reported.
                drawNoteController.insertImage(sketchView.captureBitmap());
                break;
            case OPEN_CHARACTER_EDITOR:
                showCharacterEditor(true);
                break;
            case CLOSE_CHARACTER_EDITOR:
                showCharacterEditor(false);
                break;
            case IS_SYNCING:
                // The sync code comes from the controller's intent and is formatted into the
                // label.
                syncCodeView.setText(getString(R.string.draw_sync_code, intent.getStringExtra("syncCode")));
                syncCodeView.setVisibility(View.VISIBLE);
                syncButton.setText(R.string.draw_stop_sync);
                break;
            case STOP_SYNCING:
                syncCodeView.setVisibility(View.GONE);
                syncButton.setText(R.string.draw_sync);
                break;
            default:
                break;
        }
    }

    /** With the character editor open, a tap on the board adds a text box and the pad writes into it. */
    private void showCharacterEditor(boolean shown) {
        characterEditor.setVisibility(shown ? View.VISIBLE : View.GONE);
        // DRAG lets a tap place and move text boxes, while DRAWBOARD takes strokes again.
        sketchView.setDrawBoardMode(shown ? DrawBoardTouchListener.EditType.DRAG : DrawBoardTouchListener.EditType.DRAWBOARD);
    }

    /** The current page's image is saved: the board starts the next page, and the pending picker opens. */
    @Override
    public void setNoteTitle(String path) {
        // path is not used here; the board and its background are cleared for the next page.
        sketchView.clearBoard();
        sketchView.setBackgroundBitmap(null);
        if (pendingPicker != null) {
            startActivityForResult(pendingPicker, pendingRequest);
            // Cleared after starting, so a later page save does not open the picker again.
            pendingPicker = null;
        }
    }

    @Override
    public void showBackground(Bitmap bitmap) {
        sketchView.setBackgroundBitmap(bitmap);
    }

    /** The note is saved: nothing more is drawn, and the screen returns it. */
    @Override
    public void setEditable(boolean saved) {
        // The board lock follows saved; only a saved note sets RESULT_OK and closes the screen.
        setCanvasUnEditable(saved);
        if (saved) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void setCanvasUnEditable(boolean unEditable) {
        // The lock view covers the board while it is uneditable.
        boardLock.setVisibility(unEditable ? View.VISIBLE : View.GONE);
    }

    /** Work starts (DrawNotePresenter calls this before it). */
    @Override
    public void finishView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /** Work ended. */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showDialog(String info, boolean isFinishEdit, int refreshTimes) {
        showToast(info);
    }

    @Override
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Nothing here adds audio or attachments to a drawing note. */
    @Override
    public void addAudioAndText(Intent audioIntent) {
    }

    @Override
    public void addContent(Intent attachIntent, int type) {
    }

    /** Nothing here scales page images (saveBitmapPage). */
    @Override
    public void saveBitmap(Bitmap bitmap) {
    }

    /** The recording runs: its time shows as the title, and the board takes strokes. */
    @Override
    public void onProgress(long value, String text) {
        // Each progress report both shows the time text as the title and unlocks the board.
        setTitle(text);
        setCanvasUnEditable(false);
    }

    @Override
    public void onAudioData(byte[] buffer, int progress, int total) {
    }

    @Override
    public void onComplete(String noteId, String filePath) {
    }

    @Override
    public void onException(boolean exception) {
    }

    @Override
    public void onElementAdded(Map actionDataMap) {
        // Skipped while the character editor is open; only strokes drawn on the board itself
        // become draw actions.
        if (characterEditor.getVisibility() != View.VISIBLE) {
            drawNoteController.addDrawAction(this, actionDataMap);
        }
    }

    @Override
    public void onElementUpdated(Map actionDataMap) {
        // Updated and saved text boxes both go to the controller as text-editor actions with no
        // glyph bitmap.
        drawNoteController.addTextEditorAction(this, actionDataMap, null);
    }

    @Override
    public void onTextEditorSaved(Map actionDataMap) {
        drawNoteController.addTextEditorAction(this, actionDataMap, null);
    }

    @Override
    public void onEditTypeChanged(DrawBoardTouchListener.EditType newType, DrawBoardTouchListener.EditType oldType) {
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onActionDown() {
    }

    @Override
    public void onEditorFocusChanged(boolean justLosseFocus, boolean keyboardTriggerd) {
    }
}
