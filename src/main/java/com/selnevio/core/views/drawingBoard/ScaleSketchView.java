/*
 * Hosts a PathView canvas inside this frame and turns two-finger pinches into zoom and pan of that
 * canvas. One-finger events go on to the canvas or its text editors, depending on the edit mode.
 * dispatchTouchEvent sets the scaling flag on a second pointer, applies each span ratio through
 * clampScale and each midpoint shift, then pulls the canvas back into bounds through
 * adjustPosition and calculateOffset; on release it hands the final zoom and matrix translation to
 * PathView. PathView reports back through the DrawBoardTouchListener methods, and strokes, editor
 * moves and deletions are wrapped into maps with "type" and "data" keys for an
 * EditModeChangeListener, which is called without null checks and so has to be set before touches
 * arrive. restoreDrawActions replays the same kind of maps, and the editor helpers act on
 * PathView's current active text editor.
 */
package com.selnevio.core.views.drawingBoard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.utils.ImageDataUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScaleSketchView extends FrameLayout implements DrawBoardTouchListener {
    private PathView pathView;
    /**
     * Pointer distance at the previous scaling event; each move divides the new span by it to get
     * an incremental factor, not one relative to the gesture start.
     */
    private float lastSpan;
    /**
     * Pointer midpoint at the previous scaling event; the change from it to the new midpoint is
     * the pan applied on each move.
     */
    private PointF lastMidPoint;
    /**
     * Zoom bounds used by clampScale; adjustPosition also treats a scale of exactly 1 as the
     * unzoomed state and pins the canvas to the origin.
     */
    private static final float MAX_SCALE = 5.0f;
    private static final float MIN_SCALE = 1.0f;
    /**
     * Margins that calculateOffset multiplies by (zoom - 1) and subtracts from the allowed pan
     * range on each axis.
     */
    private float borderX;
    private float borderY;
    /**
     * Reused buffer for pathView's 3x3 matrix, read at Matrix.MTRANS_X and MTRANS_Y, so no array
     * is allocated per move.
     */
    private float[] matrixValues = new float[9];
    private EditType editType = EditType.DRAWBOARD;
    private EditModeChangeListener editModeListener;
    /**
     * Set when a second pointer goes down and cleared only on UP or CANCEL; while set, moves zoom
     * and pan instead of drawing.
     */
    private boolean scaling = false;
    /**
     * First-finger position at ACTION_DOWN, truncated to whole pixels.
     */
    private int downX;
    private int downY;
    /**
     * Only stored and returned here through the listener interface methods.
     */
    private boolean startFromTextEditor = false;
    /**
     * Latest delete-confirmation dialog, kept so both button handlers can dismiss it.
     */
    private AlertDialog confirmDialog;
    /**
     * Every constructor ends in initView, so pathView is non-null for all other methods.
     */
    public ScaleSketchView(Context context) {
        super(context);
        initView();
    }

    public ScaleSketchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScaleSketchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public EditType getDrawBoardMode() {
        return editType;
    }

    @Override
    public void setDrawBoardMode(EditType mode) {
        // The listener sees the new and old modes before the field changes, so the old mode is
        // still the current one during the callback.
        if (editModeListener != null) {
            editModeListener.onEditTypeChanged(mode, editType);
        }
        setEditType(mode);
    }

    public void setEditType(EditType editType) {
        this.editType = editType;

        // Switching to any mode except DRAG unfocuses the active editor, drops it if it holds no
        // text, and clears the active reference; DRAG keeps it active so it can be moved.
        if (EditType.DRAG != this.editType) {
            if (pathView.getCurrentActiveTextEditorView() != null) {
                pathView.getCurrentActiveTextEditorView().setFocus(false);
                if (pathView.getCurrentActiveTextEditorView().isTextEmpty()) {
                    pathView.removeCurrentTextEditor();
                }
                pathView.setCurrentActiveTextEditorView(null);
            }
        }
    }

    public EditType getEditType() {
        return editType;
    }

    private void initView() {
        // The drawing cache is what captureBitmap copies the board image from.
        setDrawingCacheEnabled(true);
        // pathView starts out exactly covering this view at scale 1.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pathView = new PathView(getContext());
        // PathView reports strokes, editor events and scale changes back through the
        // DrawBoardTouchListener methods of this view.
        pathView.setDrawBoardTouchListener(this);
        addView(pathView, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index so secondary-pointer down and up events match their
        // cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                editModeListener.onActionDown();

                // Stops a scrolling parent from taking over strokes or pinches. This is released
                // on ACTION_UP or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches the gesture to scaling until it ends. POINTER_UP does
                // not reset this, so lifting one finger never turns the remaining finger into a
                // stroke. The baseline span and midpoint are stored for the first move.
                scaling = true;
                lastSpan = MultiTouchUtils.getPointerSpacing(ev);
                lastMidPoint = MultiTouchUtils.getPointerMidpoint(ev);
                Log.i("action test", "scale view action_pointer_down");
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                boolean isSingleTouch = editType == EditType.TEXTEDITOR || editType == EditType.DRAG;
                // In text-editor and drag modes, single-finger moves use normal dispatch so child
                // editor views receive them. In drawing mode they go to pathView through the same
                // dispatch as the down and up events, which maps them into its canvas space.
                if (!scaling & isSingleTouch) {
                    return super.dispatchTouchEvent(ev);
                }
                if (scaling) {
                    // Scaling moves with any other pointer count fall through to the final return
                    // true, so they are consumed and reach no child.
                    if (ev.getPointerCount() == 2) {
                        final float span = MultiTouchUtils.getPointerSpacing(ev);
                        // Example: scale 2 and span 100 growing to 150 gives a factor of 1.5 and
                        // scale 3; at scale 4 the same factor would give 6, so clampScale returns
                        // 1.25 and the scale stops at 5.
                        float scale = clampScale(pathView.getScaleX(),span / lastSpan);
                        pathView.setScaleX(pathView.getScaleX() * scale);
                        pathView.setScaleY(pathView.getScaleY() * scale);
                        // Span and midpoint are replaced after every move so the next factor and
                        // pan are measured from this event.
                        lastSpan = span;
                        PointF pt = MultiTouchUtils.getPointerMidpoint(ev);
                        // The canvas follows the finger midpoint: a move from (100, 200) to (110,
                        // 190) shifts pathView 10 right and 10 up.
                        pathView.setX(pathView.getX() + pt.x - lastMidPoint.x);
                        pathView.setY(pathView.getY() + pt.y - lastMidPoint.y);
                        lastMidPoint = pt;
                        adjustPosition();//修复缩放后位置发生偏移的情况
                        Log.i("action test", "scale view action_move");
                        return true;
                    }
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (scaling) {
                    // pathView gets the final zoom and origin (the matrix's translate X and Y) for its
                    // pen width and for loaded paths.
                    pathView.getMatrix().getValues(matrixValues);
                    // Only scaleX is passed; in this class both axes are always multiplied by the
                    // same factor, so scaleY equals it.
                    pathView.setZoomAndOrigin(pathView.getScaleX(), matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
                    scaling = false;
                    Log.i("action test", "scale view action_up");
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                // The release of a pinch is consumed here, so no child receives it.
                return true;
        }
        // Pointer down, pointer up and scaling moves with other pointer counts end here, consumed
        // without reaching any child.
        return true;
    }

    @Override
    public void setStartFromTextEditor(boolean startFromTextEditor) {
        this.startFromTextEditor = startFromTextEditor;
    }

    @Override
    public boolean getStartFromTextEditor() {
        return startFromTextEditor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The switch has no effect; returning false leaves any touch that reaches this view itself
        // unconsumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return false;
    }

    private void adjustPosition() {
        PointF offset = calculateOffset();
        pathView.setX(pathView.getX() + offset.x);
        pathView.setY(pathView.getY() + offset.y);

        // Pinning at exactly 1 is reachable because clampScale snaps a shrinking factor to
        // MIN_SCALE / current, landing on 1.
        if (pathView.getScaleX() == 1) {
            pathView.setX(0);
            pathView.setY(0);
        }
    }

    /**
     * Returns the shift that keeps the zoomed canvas covering this view; it stays zero at scale 1
     * or below. On each axis the far-edge check runs second, so its value wins when both edges are
     * out.
     */
    private PointF calculateOffset() {
        PointF offset = new PointF(0, 0);
        if (pathView.getScaleX() > 1f) {

            // The matrix translation is the scaled canvas's top-left corner relative to its layout
            // position, which starts at this view's origin.
            pathView.getMatrix().getValues(matrixValues);
            // Example with border 0, both views 1000 wide and scale 2: translate X 50 gives offset
            // -50; translate X -1100 puts the right edge at 900, so the next check gives offset
            // 100.
            if (matrixValues[Matrix.MTRANS_X] > -(borderX * (pathView.getScaleX() - 1))) {
                offset.x = -(matrixValues[Matrix.MTRANS_X] + borderX * (pathView.getScaleX() - 1));
            }
            if (matrixValues[Matrix.MTRANS_X] + pathView.getWidth() * pathView.getScaleX() - borderX * (pathView.getScaleX() - 1) < getWidth()) {
                offset.x = getWidth() - (matrixValues[Matrix.MTRANS_X] + pathView.getWidth() * pathView.getScaleX() - borderX * (pathView.getScaleX() - 1));
            }
            if (matrixValues[Matrix.MTRANS_Y] > -(borderY * (pathView.getScaleY() - 1))) {
                System.out.println("offsetY:" + matrixValues[Matrix.MTRANS_Y] + " borderY:" + borderY + " scale:" + getScaleY() + " scaleOffset:" + borderY * (getScaleY() - 1));
                offset.y = -(matrixValues[Matrix.MTRANS_Y] + borderY * (pathView.getScaleY() - 1));
            }
            // Same test as the horizontal one, using height, scaleY and getHeight().
            if (matrixValues[Matrix.MTRANS_Y] + pathView.getHeight() * pathView.getScaleY() - borderY * (pathView.getScaleY() - 1) < getHeight()) {
                offset.y = getHeight() - (matrixValues[Matrix.MTRANS_Y] + pathView.getHeight() * pathView.getScaleY() - borderY * (pathView.getScaleY() - 1));
            }
        }
        return offset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void attachToPathView() {
        // Captures this view into pathView only while no text editor is active; otherwise it does
        // nothing.
        if (pathView.getCurrentActiveTextEditorView() == null) {
            pathView.captureView(this);
        }

    }


    public List<Map> getTextEditorBitMap() {

        return pathView.getTextEditors();
    }

    /**
     * Replays entries under "drawActions" in list order: type 1 as pen strokes, type 4 as
     * text-editor actions, others skipped. Order matters because the first action for a brushId
     * creates its editor and later ones act on it.
     */
    public void restoreDrawActions(Map drawDataMap) {
        if (drawDataMap == null) {
            return;
        }
        if (drawDataMap.containsKey("drawActions")) {
            List<Map> actionList = (List<Map>) drawDataMap.get("drawActions");
            if (actionList != null) {
                for (int i = 0; i < actionList.size(); i++) {
                    Map actionMap = actionList.get(i);
                    //画笔数据
                    if (1 == (int) actionMap.get("type")) {
                        Map drawMap = (Map) actionMap.get("data");//画笔数据
                        // Any Number is accepted for the pen width.
                        float weight = ((Number) drawMap.get("weight")).floatValue();
                        String color = (String) drawMap.get("color");

                        // Points are passed on as stored, one float array per entry.
                        List<float[]> points = (List<float[]>) drawMap.get("point");
                        pathView.loadPaths(weight, color, points);

                    } else if (4 == (int) actionMap.get("type")) {
                        //文字编辑器数据
                        Map drawMap = (Map) actionMap.get("data");
                        // A new brushId creates an editor, a known one is made active, and the
                        // graphtype branches below work on the current active editor.
                        String brushId = drawMap.get("brushId").toString();//编辑器id
                        if (!pathView.hasTextEditor(brushId)) {
                            pathView.addTextEditor(this, brushId);
                        } else {
                            pathView.setCurrentActiveTextEditorViewById(brushId);
                        }
                        // graphtype is compared through toString, so an Integer 1 or a String "1"
                        // match, while a Double 1.0 does not. "1" inserts a decoded image, "2"
                        // moves the editor, "4" changes nothing.
                        if ("1".equals(drawMap.get("graphtype").toString())) {
                            String imgStr = (String) drawMap.get("brushImage");
                            if (imgStr != null) {
                                Bitmap bmp = BitmapFileUtils.decodeBase64Bitmap(ImageDataUtils.decodeImageData(imgStr));
                                pathView.getCurrentActiveTextEditorView().insertImage(bmp);
                            }
                        } else if ("2".equals(drawMap.get("graphtype").toString())) {
                            // Missing coordinates default to 0; present ones have to be Integers
                            // to unbox.
                            int x = drawMap.containsKey("brushX") ? (int) drawMap.get("brushX") : 0;
                            int y = drawMap.containsKey("brushY") ? (int) drawMap.get("brushY") : 0;
                            // The editor is placed by its top-left margins, read as FrameLayout
                            // layout params.
                            LayoutParams lp = (LayoutParams) pathView.getCurrentActiveTextEditorView().getLayoutParams();
                            lp.setMargins(x, y, 0, 0);
                            pathView.getCurrentActiveTextEditorView().setLayoutParams(lp);

                        } else if ("3".equals(drawMap.get("graphtype").toString())) {
                            //删除文字编辑器
                            pathView.removeCurrentTextEditor();

                        } else if ("4".equals(drawMap.get("graphtype").toString())) {

                        }

                        // Each editor action ends with no active editor, so the next one starts
                        // clear.
                        pathView.setCurrentActiveTextEditorView(null);
                    }
                }
            }

        }
    }

    public Map drawBitmapOnEditor(Bitmap bmp) {
        // Returns null when there is no bitmap or no active editor; otherwise whatever insertImage
        // returns.
        if (bmp == null||pathView.getCurrentActiveTextEditorView()==null) {
            return null;
        }
        return pathView.getCurrentActiveTextEditorView().insertImage(bmp);

    }

    /**
     * Cancel only dismisses. OK dismisses and, if an editor is still active, removes it and
     * reports a graphtype 3 record, the same code that removes an editor during replay.
     */
    private void showDeleteConfirmDialog() {
        View confirmContentView = LayoutInflater.from(getContext()).inflate(R.layout.confirm_info_layout, null);
        TextView messageTV = (TextView) confirmContentView.findViewById(R.id.confirm_tv);
        String title = getContext().getResources().getString(R.string.confirm_to_delete);
        messageTV.setText(title);
        confirmDialog = new AlertDialog.Builder(getContext(), R.style.ios_dialog).setCancelable(true).create();
        confirmDialog.setView(LayoutInflater.from(getContext()).inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        confirmDialog.setContentView(confirmContentView);
        // Made non-cancelable after showing, so only the two buttons close it.
        confirmDialog.setCancelable(false);
        View cancelBtn = confirmContentView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = confirmContentView.findViewById(R.id.dialog_ok_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit calls of the monitoring library bracket each click handler
                // body.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                if (pathView.getCurrentActiveTextEditorView() != null) {
                    Map txtMap = new HashMap<>();
                    // The record is built before removal because the element id comes from the
                    // still-active editor; brushX and brushY are this view's own position.
                    txtMap.put("brushId", pathView.getCurrentActiveTextEditorView().getElementId());
                    txtMap.put("brushX", getX());
                    txtMap.put("brushY", getY());
                    txtMap.put("graphtype", 3);
                    //笔画id
                    SimpleDateFormat timeSDF = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The id is a second-resolution timestamp followed by an unpadded random
                    // number from 0 to 99999.
                    txtMap.put("id", timeSDF.format(new Date()) + (int) (Math.random() * 100000));
                    SimpleDateFormat timeSDFS = new SimpleDateFormat("yyyyMMddHHmmss");
                    txtMap.put("startTime", timeSDFS.format(new Date()));
                    pathView.removeCurrentTextEditor();
                    pathView.setCurrentActiveTextEditorView(null);
                    editModeListener.onTextEditorSaved(txtMap);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onTextEditorRemoveClicked() {
        showDeleteConfirmDialog();
    }

    @Override
    public void setCurrentTextEditor(TextEditorView eView) {
        // A different, previously active editor loses focus first; passing the already active
        // editor only refocuses it.
        if (pathView.getCurrentActiveTextEditorView() != null && pathView.getCurrentActiveTextEditorView() != eView) {
            //将当前的的焦点切换到 新的文本编辑器上
            pathView.getCurrentActiveTextEditorView().setFocus(false);
            pathView.setCurrentActiveTextEditorView(null);
        }
        pathView.setCurrentActiveTextEditorView(eView);
        pathView.getCurrentActiveTextEditorView().setFocus(true);
    }

    @Override
    public TextEditorView getCurrentTextEditor() {
        return pathView.getCurrentActiveTextEditorView();
    }

    @Override
    public void onEditingStateChanged(boolean isEditing) {

        // false as the first argument marks a change in editing; onDragStateChanged passes true
        // for dragging.
        editModeListener.onEditorFocusChanged(false, isEditing);
    }

    @Override
    public void onDragStateChanged(boolean isDragging) {

        editModeListener.onEditorFocusChanged(true, isDragging);
    }

    /**
     * Returns whatever rotateLeft on the active editor returns, or null when no editor is active.
     * The methods below follow the same pattern with their own editor calls.
     */
    public Map rotateActiveEditorLeft() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            return pathView.getCurrentActiveTextEditorView().rotateLeft();
        }
        return null;
    }

    public Map rotateActiveEditorRight() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            return pathView.getCurrentActiveTextEditorView().rotateRight();
        }
        return null;
    }

    public void scaleActiveTextEditor(float scaleFactor) {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            pathView.getCurrentActiveTextEditorView().setScaleFactor(scaleFactor);
        }
    }

    public Map insertNewlineInActiveEditor() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            return pathView.getCurrentActiveTextEditorView().insertNewline();
        }
        return null;
    }

    public Map insertPlaceholderInActiveEditor() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            return pathView.getCurrentActiveTextEditorView().insertPlaceholder();
        }
        return null;
    }

    public Map deleteBackwardInActiveEditor() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            return pathView.getCurrentActiveTextEditorView().deleteBackward();
        }
        return null;
    }

    public void moveActiveEditorCursorLeft() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            pathView.getCurrentActiveTextEditorView().moveCursorLeft();
        }
    }

    public void moveActiveEditorCursorRight() {
        if (pathView.getCurrentActiveTextEditorView() != null) {
            pathView.getCurrentActiveTextEditorView().moveCursorRight();
        }
    }

    public void setEraserMode() {
        pathView.setEraserMode();
    }

    /**
     * An index is passed through, not a width in pixels.
     */
    public void setPaintWidth(int paintWidthIndex) {
        pathView.setPaintWidth(paintWidthIndex);
    }

    public void undoPath() {
        pathView.undo();
    }

    public void clearBoard() {
        pathView.clear();
    }

    public void setPaintColor(int id) {
        pathView.setPaintColor(id);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        pathView.setBackgroundImage(bitmap);
    }

    public Bitmap captureBitmap() {
        // The active editor reference is cleared before the cache is read.
        pathView.setCurrentActiveTextEditorView(null);
        Bitmap bitmap = getDrawingCache();
        if (bitmap != null) {
            // The cache is copied before destroyDrawingCache, so the returned bitmap does not
            // depend on the cache; null when no cache could be built.
            Bitmap screenBitmap = Bitmap.createBitmap(bitmap); // 根据缓存创建新的Bitmap
            destroyDrawingCache();
            return screenBitmap;
        }
        return null;
    }

    public boolean isEditorEmpty() {
        return pathView.isCanvasEmpty();
    }

    public void setEditModeChangeListener(EditModeChangeListener listener) {
        this.editModeListener = listener;
    }

    @Override
    public void onStrokeAction(String drawId, String time, float drawTime, float penWidth, String penColor, List<float[]> path, int actionType, int drawType) {
        if (path != null || 3 == actionType) {
            Map pathActionMap = new HashMap();
            pathActionMap.put("id", drawId); // 笔画段ID
            pathActionMap.put("startTime", drawId); // 笔画开始时间戳
            pathActionMap.put("endTime", time); // 笔画结束时间戳
            pathActionMap.put("backgroundImg", ""); // 背景图
            pathActionMap.put("longTime", drawTime); // 笔画耗时
            pathActionMap.put("weight", penWidth);
            pathActionMap.put("color", penColor);
            pathActionMap.put("graphtype", drawType);
            pathActionMap.put("point", path);
            pathActionMap.put("height",getHeight());
            pathActionMap.put("width",getWidth());
            Map extraDataMap = new HashMap<>();
            extraDataMap.put("type", actionType);
            extraDataMap.put("data", pathActionMap);
            editModeListener.onElementAdded(extraDataMap);
        }
    }

    @Override
    public void setCurrentScaleFactor(float scaleFactor) {
        // The scale reported by PathView goes straight to the listener.
        editModeListener.onScaleChanged(scaleFactor);
    }


    /**
     * JPEG at quality 40; Base64.DEFAULT inserts line breaks in the output. Returns null for a
     * null bitmap.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            byte[] bytes = outputStream.toByteArray();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Receives every change this view reports upward; apart from setDrawBoardMode, callers here do
     * not check it for null.
     */
    public interface EditModeChangeListener {
        void onEditTypeChanged(EditType newType, EditType oldType);

        void onElementAdded(Map actionDataMap);

        void onElementUpdated(Map actionDataMap);

        void onScaleChanged(float scale);

        void onActionDown();

        void onTextEditorSaved(Map actionDataMap);

        void onEditorFocusChanged(boolean justLosseFocus, boolean keyboardTriggerd);
    }

    @Override
    public void onTextEditorMoved(Map moveAction) {
        editModeListener.onElementUpdated(moveAction);
    }

    /**
     * Returns the factor to multiply into currentScale so the result stays inside the bounds; a
     * factor of exactly 1 is returned unchanged. Example: current 1.2 and factor 0.5 give 0.6,
     * below 1, so the factor becomes 1 / 1.2, about 0.833, and the result is 1.0.
     */
    private float clampScale(float currentScale, float scaleFactor) {
        // 限制当前缩放比例在[1.0, 5.0]之间
        if ((currentScale <= MAX_SCALE && scaleFactor > 1.0) || (currentScale >= MIN_SCALE && scaleFactor < 1.0)) {
            if (currentScale * scaleFactor < MIN_SCALE) {
                scaleFactor = MIN_SCALE / currentScale;
            }

            if (currentScale * scaleFactor > MAX_SCALE) {
                scaleFactor = MAX_SCALE / currentScale;
            }
        }
        return scaleFactor;
    }
}
