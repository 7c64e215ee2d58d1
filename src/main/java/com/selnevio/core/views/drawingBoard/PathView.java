/*
 * A drawing board that turns finger movement into PointPath strokes, keeps finished strokes in a
 * list, and redraws all of them on every frame into an offscreen bitmap laid over an optional
 * background image fitted to the view. It also hosts TextEditorView children: in DRAG mode a tap
 * either deselects the active editor or creates a new one, and the active editor's scale factor is
 * passed to the shared DrawBoardTouchListener. A finished stroke, undo and clear each report to
 * that listener through onStrokeAction with action code 1, 2 or 3. onDraw relies on onSizeChanged
 * having created the buffer bitmap, its canvas and the paint. loadPaths replays stored strokes
 * using the zoom factor and origin set by setZoomAndOrigin.
 */
package com.selnevio.core.views.drawingBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * PathView:将手指在屏幕上的移动路径看做为一条路径组成的曲线。
 */
public class PathView extends FrameLayout {

    /**
     * Non-null only between ACTION_DOWN and ACTION_UP, or briefly inside loadPaths; onDraw draws
     * it after the finished paths so the live stroke is on top.
     */
    private PointPath currentPath = null;         // 实际笔锋路径
    private PointF    currentPoint = null;        // 当前手指所在位置
    /**
     * Set on ACTION_DOWN and paired with endTime on ACTION_UP to build the timestamps and duration
     * sent to the listener.
     */
    private Date startTime;
    private Date endTime;

    /**
     * Read only when a new stroke starts on ACTION_DOWN, so changing the pen or width affects
     * later strokes, not the one being drawn.
     */
    private PointPath.PathType pathType = PointPath.PathType.PEN_1; // 画笔样式
    private float             paintWidth = PointPath.paintWidths[0];   // 画笔宽度

    private Canvas canvas = null;
    private Bitmap bufferBitmap = null;
    private Bitmap backgroundImage = null;
    private Paint  paint = null;

    // 缩放中信息
    private float zoomFactor = 1.0f;             // 缩放比例，也是画笔宽度的换算系数
    /**
     * loadPaths subtracts this offset from each stored coordinate before dividing by zoomFactor;
     * live touch points do not use it.
     */
    private PointF origin    = new PointF(0, 0); // 触摸坐标的原点偏移

    /**
     * Results of fitBackgroundImage, recomputed on every onDraw while a background image is set.
     */
    private float scaledWidth;
    private float scaledHeight;
    private float fitScale;
    private float offsetX;
    private float offsetY;

    private DrawBoardTouchListener touchListener;

    /**
     * At most one editor is active; both addTextEditor overloads do nothing while this is set.
     */
    private TextEditorView activeTextEditor;

    public PathView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public TextEditorView getCurrentActiveTextEditorView() {
        return activeTextEditor;
    }

    public void removeCurrentTextEditor() {
        if (activeTextEditor != null) {
            this.removeView(activeTextEditor);
            setCurrentActiveTextEditorView(null);
        }
    }

    /**
     * Unfocuses the previous editor only when a different one replaces it, so setting the same
     * editor again keeps its focus; null clears the selection. A non-null editor's scale factor is
     * pushed to the listener so later scaling continues from that editor's value.
     */
    public void setCurrentActiveTextEditorView(TextEditorView textEditor) {
        if (activeTextEditor != null) {
            if (activeTextEditor != textEditor) {
                activeTextEditor.setFocus(false);
            }
        }
        activeTextEditor = textEditor;
        if (activeTextEditor != null && touchListener != null) {
            touchListener.setCurrentScaleFactor(activeTextEditor.getScaleFactor());
            activeTextEditor.getScaleFactor();
        }
    }

    /**
     * The first child editor with a matching id becomes focused and active; if none matches,
     * nothing changes.
     */
    public void setCurrentActiveTextEditorViewById(String elementId) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextEditorView && ((TextEditorView) childView).getElementId().equals(elementId)) {
                TextEditorView textEditor = (TextEditorView) childView;
                if (activeTextEditor != null && activeTextEditor != childView) {
                    activeTextEditor.setFocus(false);
                }
                textEditor.setFocus(true);
                setCurrentActiveTextEditorView(textEditor);
                break;
            }
        }
    }

    public void addTextEditor(DrawBoardTouchListener listener) {
        if (activeTextEditor == null) {
            createTextEditor(listener, 0, 0, null);
        }
    }

    /**
     * True if any child TextEditorView carries this element id, active or not.
     */
    public boolean hasTextEditor(String elementId) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextEditorView) {
                TextEditorView textEditorView = (TextEditorView) childView;
                if (textEditorView != null && textEditorView.getElementId().equals(elementId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addTextEditor(DrawBoardTouchListener listener, String elementId) {
        if (activeTextEditor == null) {
            createTextEditor(listener, 0, 0, elementId);
        }
    }

    /**
     * Builds one map per text editor that has been laid out: viewId is the view's hashCode, image
     * a snapshot, and x and y its left and top edges within this view. Editors of zero size are
     * skipped because captureView returns null for them.
     */
    public List<Map> getTextEditors() {
        List<Map> textEditors = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextEditorView) {
                Bitmap bitmap = captureView(childView);
                if (bitmap != null) {
                    Map textEditor = new HashMap<String, Object>();
                    textEditor.put("viewId", childView.hashCode());
                    textEditor.put("image", bitmap);
                    textEditor.put("x", childView.getLeft());
                    textEditor.put("y", childView.getTop());
                    textEditors.add(textEditor);
                }
            }
        }
        return textEditors;
    }

    Bitmap captureView(View view) {
        // A view not laid out yet (zero width or height) has nothing to capture; createBitmap
        // would throw IllegalArgumentException for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // The snapshot is filled with the view's background, or white when it has none, before the
        // view draws itself on top.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The id is the given one, or a random UUID with its dashes removed. The editor is added as
     * the last child so it is drawn above earlier ones; its layout params are read after addView,
     * which supplies them, and the margins place its top-left corner at (x, y) truncated to whole
     * pixels.
     */
    private void createTextEditor(DrawBoardTouchListener listener, float x, float y, String elementId) {
        TextEditorView textEditor = new TextEditorView(getContext());

        if(elementId != null){
            textEditor.setElementId(elementId);
        }else{
            textEditor.setElementId(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        textEditor.setDrawBoardTouchListener(listener);
        setCurrentActiveTextEditorView(textEditor);
        this.addView(textEditor, this.getChildCount());
        textEditor.requestLayout();
        FrameLayout.LayoutParams lp = (LayoutParams) textEditor.getLayoutParams();
        lp.topMargin = (int) y;
        lp.leftMargin = (int) x;
        textEditor.setLayoutParams(lp);
        setCurrentActiveTextEditorView(textEditor);
    }

    /**
     * The buffer is rebuilt at the new size, discarding old pixels; this loses nothing because
     * onDraw replays every stored path each frame.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 绘图缓存
        bufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bufferBitmap);

        // 绘图画笔
        paint = new Paint();
    }

    /**
     * Uses the spec sizes whatever the mode; a height of zero or less becomes 100 px.
     */
    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);
        int measuredWidth = MeasureSpec.getSize(width);
        int measuredHeight = MeasureSpec.getSize(height);
        if (measuredHeight <= 0) {
            measuredHeight = 100;
        }
        MeasureSpec.getMode(height);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas cb) {
        super.onDraw(cb);
        // The buffer is wiped to transparent each frame and all finished strokes are replayed in
        // order, so a path removed from the list by undo or clear disappears on the next draw.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (paths.size() >= 0) {
            for (PointPath path : paths) {
                path.draw(canvas);
            }
        }


        if (currentPath != null) {
            currentPath.draw(canvas);
        }
        // The background goes onto the screen canvas before the buffer, so strokes always appear
        // above it.
        if (backgroundImage != null) {
            fitBackgroundImage();
            Matrix matrix = new Matrix();
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate(offsetX, offsetY);
            cb.drawBitmap(backgroundImage, matrix, paint);
        }
        // 将缓存中的内容绘制到屏幕上
        cb.drawBitmap(bufferBitmap, 0, 0, paint);

    }

    // 计算背景的缩放与平移，确保其位置置中
    private void fitBackgroundImage() {
        float width = backgroundImage.getWidth();
        float height = backgroundImage.getHeight();
        if (width > height) {
            this.scaledWidth = getWidth() - 2;
            this.scaledHeight = height / width * scaledWidth;

            this.fitScale = scaledWidth / width;
            this.offsetY = (getHeight() - height * fitScale) / 2;
            this.offsetX = (getWidth() - width * fitScale) / 2;
        }
        else {
            this.scaledHeight = getHeight() - 2;
            this.scaledWidth = width / height * scaledHeight;

            this.fitScale = scaledHeight / height;
            this.offsetY = (getHeight() - height * fitScale) / 2;
            this.offsetX = (getWidth() - width * fitScale) / 2;
        }
    }

    public void setDrawBoardTouchListener(DrawBoardTouchListener drawBoardTouchListener) {
        touchListener = drawBoardTouchListener;
    }

    /**
     * In DRAG mode, a touch deselects the active editor or, if none is active, creates one at the
     * touch point; returning false leaves the gesture unconsumed, so the rest of it does not
     * arrive here. Other modes return true so MOVE and UP events keep coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pointX = event.getX(), pointY = event.getY();

        // 处于拖放模式时
        if (touchListener != null && touchListener.getDrawBoardMode() == DrawBoardTouchListener.EditType.DRAG) {
            if (activeTextEditor != null) {
                setCurrentActiveTextEditorView(null);
            }
            else {
                createTextEditor(touchListener, pointX, pointY, null);
            }
            return false;
        }

        // 记录坐标点：事件经父视图分发时已换算到本视图（画布）坐标
        currentPoint = new PointF(pointX, pointY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("action test", "finger down");
                currentPath = PointPath.create(currentPoint);
                currentPath.setPathType(pathType);
                currentPath.setPaintWidth(paintWidth);

                startTime = new Date();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("action test", "finger move");
                if (currentPath != null) {
                    // A move in TEXTEDITOR mode switches the listener to DRAWBOARD mode unless the
                    // gesture began on a text editor.
                    if (touchListener != null && touchListener.getDrawBoardMode() == DrawBoardTouchListener.EditType.TEXTEDITOR) {
                        if (!touchListener.getStartFromTextEditor()) {
                            touchListener.setDrawBoardMode(DrawBoardTouchListener.EditType.DRAWBOARD);
                        }
                    }
                    currentPath.addPoint(currentPoint);
                    // Schedules a redraw 40 ms later instead of redrawing at once on every move
                    // event.
                    postInvalidateDelayed(40);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("action test", "finger up");
                // An UP with no stroke started on DOWN is ignored and nothing is reported.
                if (currentPath != null) {
                    currentPath.addPoint(currentPoint);
                    paths.add(currentPath);
                } else {
                    break;
                }
                String pathStr = currentPath.toPathString(this.pathType);
                if (touchListener != null) {
                    endTime = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String startTimeStamp = sdf.format(this.startTime);
                    String endTimeStamp = sdf.format(this.endTime);
                    // Milliseconds to seconds, e.g. 1500 ms gives 1.5.
                    float duration = (this.endTime.getTime() - this.startTime.getTime()) / (float) 1000;
                    // Action code 1 marks a drawn stroke; the last argument is 2 when the current
                    // pen type counts as an eraser, otherwise 1.
                    touchListener.onStrokeAction(startTimeStamp, endTimeStamp, duration, this.paintWidth, pathStr, currentPath.getPoints(), 1, currentPath.isEraser(this.pathType) ? 2 : 1);
                }
                currentPath = null;
                invalidate();
                break;
        }

        return true;
    }

    public void setEraserMode() {
        this.pathType = PointPath.PathType.ERASER;
    }

    /**
     * Indices 0 to 4 pick PEN_1 to PEN_5; any other value, negative ones included, picks PEN_6.
     */
    public void setPaintColor(int paintColorIndex) {
        switch (paintColorIndex) {
            case 0:
                this.pathType = PointPath.PathType.PEN_1;
                break;
            case 1:
                this.pathType = PointPath.PathType.PEN_2;
                break;
            case 2:
                this.pathType = PointPath.PathType.PEN_3;
                break;
            case 3:
                this.pathType = PointPath.PathType.PEN_4;
                break;
            case 4:
                this.pathType = PointPath.PathType.PEN_5;
                break;
            default:
                this.pathType = PointPath.PathType.PEN_6;
                break;

        }
    }

    /**
     * Indexes PointPath.paintWidths directly, so an index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setPaintWidth(int paintWidthIndex) {
        this.paintWidth = PointPath.paintWidths[paintWidthIndex];
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    /**
     * Points are either List<Number> pairs or float[] pairs, and the first element decides which
     * form every point is read as. Each coordinate becomes (value - origin) / zoomFactor: with
     * origin (100, 50) and zoom 2, stored (300, 250) becomes (100, 100). A null or empty list adds
     * nothing but still requests a redraw.
     */
    public void loadPaths(float paintWidth, String pathType, List points) {
        if (points != null && points.size() > 0) {
            Object firstPoint = points.get(0);
            if (firstPoint instanceof List) {
                List<Number> list = (List<Number>) points.get(0);
                this.currentPoint = new PointF((list.get(0).floatValue() - origin.x) / zoomFactor, (list.get(1).floatValue() - origin.y) / zoomFactor);
            }
            else {
                float[] point=(float[])points.get(0);
                this.currentPoint = new PointF((point[0] - origin.x) / zoomFactor, (point[1] - origin.y) / zoomFactor);
            }
            this.currentPath = PointPath.create(currentPoint);
            // Every pen type whose path string equals the stored name is applied, so the last
            // match wins; with no match the stroke keeps the type PointPath.create gave it.
            for (PointPath.PathType type : PointPath.PathType.values()) {
                if (currentPath.toPathString(type).equals(pathType)) {
                    this.currentPath.setPathType(type);
                }
            }
            this.currentPath.setPaintWidth(paintWidth);
            if (points.size() > 1) {
                for (int i = 1; i < points.size(); i++) {

                    if (points.get(0) instanceof List) {
                        List<Number> point1 = (List<Number>) points.get(i);
                        this.currentPoint = new PointF((point1.get(0).floatValue() - origin.x) / zoomFactor, (point1.get(1).floatValue() - origin.y) / zoomFactor);
                    }
                    else {
                        float[] point1 = (float[]) points.get(i);
                        this.currentPoint = new PointF((point1[0] - origin.x) / zoomFactor, (point1[1] - origin.y) / zoomFactor);
                    }
                    this.currentPath.addPoint(currentPoint);
                }
            }
            // The replayed stroke joins the finished paths without being reported to the listener.
            paths.add(currentPath);
            this.currentPath = null;
        }
        this.invalidate();
    }

    /**
     * Removes the most recent stroke if there is one and reports action code 2 even when the list
     * was already empty.
     */
    public void undo() {
        if (this.paths.size() > 0) {
            paths.remove(paths.size() - 1);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date());
        touchListener.onStrokeAction(timeStamp, timeStamp, 0, 0, "", null, 2, 1);
        this.invalidate();
    }

    /**
     * Removes every child view, including all text editors; strokes are cleared and action code 3
     * is reported only once the buffer exists, that is after the first size change.
     */
    public void clear() {
        removeAllViews();
        setCurrentActiveTextEditorView(null);
        if (bufferBitmap != null) {
            if (this.paths != null) {
                this.paths.clear();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStamp = sdf.format(new Date());
            touchListener.onStrokeAction(timeStamp, timeStamp, 0, 0, "", null, 3, 1);
            this.invalidate();
        }
    }

    /**
     * Returns false before the first size change even when no strokes exist, because the buffer
     * bitmap is still null then.
     */
    public boolean isCanvasEmpty() {
        return bufferBitmap != null && this.paths != null && this.paths.isEmpty();
    }

    private ArrayList<PointPath> paths = new ArrayList<PointPath>();

    public void setBackgroundImage(Bitmap image) {
        backgroundImage = image;
        invalidate();
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Resets the paint width to the default divided by the zoom, e.g. zoom 2 halves it, replacing
     * any width chosen earlier through setPaintWidth.
     */
    public void setZoomAndOrigin(float zoomFactor, float relativeX, float relativeY) {
        this.zoomFactor = zoomFactor;

        paintWidth = PointPath.defaultPaintWidth / this.zoomFactor;
        origin.x = relativeX;
        origin.y = relativeY;
    }

    /**
     * 获取我们绘制View的截图
     *
     * @return 截图
     */
    public Bitmap captureDrawing() {
        // Returns null when no drawing cache is available; otherwise a bitmap is made from the
        // cache before the cache is destroyed.
        Bitmap drawingCache = this.getDrawingCache();
        if (drawingCache != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawingCache);
            this.destroyDrawingCache();
            return bitmap;
        }
        return null;
    }
}
