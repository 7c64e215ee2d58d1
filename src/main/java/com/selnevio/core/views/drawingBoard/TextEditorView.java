/*
 * Shows one movable text box on the drawing board: an inflated EditText with a remove button in
 * its top-right corner, framed by a border while focused. In DRAG mode the box consumes touches
 * and follows the finger. On release it keeps its position as layout margins and reports a state
 * map to the DrawBoardTouchListener. A second tap on the current box within 300 ms switches it to
 * editing. Images are embedded as ImageSpans over tag text, which the cursor, delete and scale
 * methods treat as one unit. Insert, delete and rotate calls return a map that describes the
 * action.
 */
package com.selnevio.core.views.drawingBoard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selnevio.core.views.handWriting.character.BitmapResizer;
import com.selnevio.core.xutils.common.util.DensityUtil;
import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextEditorView extends FrameLayout {
    /**
     * An image tag is FONT_OPEN_TAG, WORD_PREFIX, a 14-digit yyyyMMddHHmmss time and
     * FONT_CLOSE_TAG, which is 6+5+14+7 = 32 characters; the literal 14 in the cursor and delete
     * methods is that time's length.
     */
    public static final String FONT_OPEN_TAG = "[font]";
    public static final String FONT_CLOSE_TAG = "[/font]";
    private static final String WORD_PREFIX = "word_";
    /**
     * Set in onMeasure and reused by onLayout and onDraw for the button's slot and for the
     * half-button inset of the editor and the border.
     */
    private int removeBtnHeight;
    private int removeBtnWidth;

    private String elementId;

    /**
     * While true, the border is drawn and the remove button is shown; init sets it true and
     * setFocus changes it.
     */
    private  boolean focused = false;

    private View removeButton;
    /**
     * The touch-down position in this view's own coordinates; each move is measured from it.
     */
    private int down_x;
    private int down_y;
    private DisplayMetrics dm;
    private NoTouchEditText editor;
    /**
     * Multiplies the displayed image sizes; setScaleFactor applies a new value to the spans
     * already in the text.
     */
    private float scaleFactor = 1;
    private int imageSize = 0;
    /**
     * Holds each image tag's height and width at scale 1, keyed by the tag text plus "_height" or
     * "_width".
     */
    private Map<String, Integer> imageSizes = new HashMap<>();
    /**
     * Set on a DRAG-mode touch-down of the current box and cleared 300 ms later; a touch-down
     * while it is set counts as a double tap.
     */
    private boolean recentlyTouched = false;
    /**
     * The last left and top after a drag, written back as layout margins.
     */
    private int saveLeft=0,saveTop=0;

    public TextEditorView(Context context) {
        super(context);
        init(context);
    }

    public TextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument FrameLayout constructor needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextEditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }
    public boolean isTextEmpty() {
        // Image tags count as text, so a box that holds only images is not empty.
        if (TextUtils.isEmpty(editor.getText().toString()))
            return true;
        else
            return false;
    }

    public boolean isEditing() {
        return focused;
    }
    /**
     * Losing focus hides the remove button, disables the editor and marks it draggable, which
     * dashes the border, and parks the cursor at the end. Gaining focus re-enables the editor and
     * shows the button but leaves the draggable flag unchanged.
     */
    public void setFocus(boolean focus) {
        focused = focus;
        if (!focused) {
            removeButton.setVisibility(View.GONE);
            editor.setSelection(0);
            editor.setEnabled(false);
            editor.setDragable(true);
            editor.setSelection(editor.getText().toString().length());
        }
        else {
            editor.setEnabled(true);
            removeButton.setVisibility(VISIBLE);
            editor.setSelection(editor.getText().toString().length());
        }
        invalidate();
    }

    private void init(Context context) {
        // A FrameLayout skips onDraw unless this is cleared, and then the focus border would never
        // be drawn.
        setWillNotDraw(false);

        imageSize = getContext().getResources().getDimensionPixelSize(R.dimen.preview_pic_size);
        // A new box starts in the editing state.
        focused = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        View container = inflater.inflate(R.layout.draw_board_text_editor, null);
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        editor = container.findViewById(R.id.character_editor);
        editor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        removeButton = container.findViewById(R.id.remove_btn);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The box does not remove itself; removal is left to the listener, and clicks are
                // ignored when no listener is set.
                if (touchListener != null)
                    touchListener.onTextEditorRemoveClicked();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addView(container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        removeBtnHeight = removeButton.getMeasuredHeight();
        removeBtnWidth = removeButton.getMeasuredWidth();
        // The size is the editor plus one button in each direction, at least four button widths
        // wide and at most the screen width. For example, an editor of 100×60 with a 40×40 button
        // gives 160 wide, the four-width minimum, by 100 high.
        int height = editor.getMeasuredHeight() + removeBtnHeight;
        int width = editor.getMeasuredWidth() + removeBtnWidth;
        if (width < removeBtnWidth * 4)
            width = removeBtnWidth * 4;
        setMeasuredDimension(width>DensityUtil.getScreenWidth() ? DensityUtil.getScreenWidth() : width , height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The button sits in the top-right corner, and the editor is inset by half the button
        // width on every side (the width also sets the top and bottom inset), so the button
        // overlaps the editor's corner. A 40 px button gives a 20 px inset.
        removeButton.layout(getWidth() - removeBtnWidth, 0, getWidth(), removeBtnHeight);
        editor.layout(removeBtnWidth / 2, removeBtnWidth/2, getWidth() - removeBtnWidth / 2, getHeight() - removeBtnWidth/2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private DrawBoardTouchListener touchListener;
    public void setDrawBoardTouchListener(DrawBoardTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so the pointer-down and pointer-up actions of extra
        // fingers fall through the switch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down_x = (int) event.getX();
                down_y = (int) event.getY();
                // Only in DRAG mode: a touch on the box that is already current checks for a
                // double tap, and a touch on any other box makes it current. Either way the
                // listener is told that editing started.
                if (touchListener != null && touchListener.getDrawBoardMode() == DrawBoardTouchListener.EditType.DRAG) {
                    if(touchListener.getCurrentTextEditor() != null && touchListener.getCurrentTextEditor() == this) {
                        // This is the second touch-down within 300 ms, so the editor becomes
                        // editable and stops being draggable.
                        if (recentlyTouched){
                            editor.setDragable(false);
                            editor.setEnabled(true);
                            postInvalidate();
                        }
                        recentlyTouched = true;
                        if(recentlyTouched)
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recentlyTouched = false;
                                }
                            }, 300);

                    }else
                        touchListener.setCurrentTextEditor(this);
                    touchListener.onEditingStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The view moves with the finger, so these coordinates are relative to the view
                // after its last shift, and the offset from the down point is the step since that
                // shift. This case has no mode check.
                int x = (int) event.getX();
                int y = (int) event.getY();
                int offsetX = x - down_x;
                int offsetY = y - down_y;
                //在当前left\top\right\bottom的基础上加上偏移量
                layout(getLeft() + offsetX,
                        getTop() + offsetY,
                        getRight() + offsetX,
                        getBottom() + offsetY);
                break;
            case MotionEvent.ACTION_UP:
                // Storing the position as margins lets the next layout pass keep the dragged spot
                // instead of returning to the old one; the cast requires FrameLayout layout
                // params.
                saveLeft = getLeft();saveTop = getTop();
                FrameLayout.LayoutParams params= (LayoutParams) getLayoutParams();
                params.setMargins(saveLeft,saveTop,0 , 0);
                setLayoutParams(params);

                // Reports the position on every release, whatever the mode.
                reportState();
                if (touchListener != null && touchListener.getDrawBoardMode() == DrawBoardTouchListener.EditType.DRAG)
                    touchListener.onDragStateChanged(true);
                break;
        }
        // Consuming every event in DRAG mode keeps this view the target for the whole gesture.
        if (touchListener != null && touchListener.getDrawBoardMode() == DrawBoardTouchListener.EditType.DRAG)
            return true;

        return super.onTouchEvent(event);
    }

    /**
     * Builds a move record with graphtype 2 and the box's left and top in its parent, then hands
     * it to onTextEditorMoved without a null check on the listener. The id is the yyyyMMddHHmmss
     * time followed by an unpadded random number from 0 to 99999, so its length varies.
     */
    private void reportState() {
        Map<String, Object> map = new HashMap<>();
        map.put("brushId", elementId);
        map.put("brushX", getLeft());
        map.put("brushY", getTop());
        map.put("graphtype",2);
        int rand = (int)(Math.random() * 100000);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String id = df.format(new Date())+rand;
        map.put("id",id);
        map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        touchListener.onTextEditorMoved(map);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive the event, but returning true keeps this view in the touch chain
        // even when no child handles it.
        if (touchListener != null && touchListener.getDrawBoardMode() == DrawBoardTouchListener.EditType.DRAG ) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isDragable() {
        return editor.getDragable();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        if (focused) {
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getContext().getResources().getColor(R.color.color_3399cc));
            // A dashed border marks a draggable editor, and a solid one an editable editor; the
            // rectangle uses the same half-button inset as the editor.
            if (editor.getDragable())
                paint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));
            canvas.drawRect(removeBtnWidth / 2, removeBtnWidth / 2, getWidth() - removeBtnWidth / 2, getHeight() - removeBtnWidth / 2, paint);
        }

        super.onDraw(canvas);
    }

    /**
     * Returns an empty map when bitmap is null; otherwise it inserts an image tag at the cursor
     * and returns an insert record with graphtype 1.
     */
    public Map<String, Object> insertImage(Bitmap bitmap) {
        Map<String, Object> map = new HashMap<>();
        if (bitmap != null) {
            ImageSpan img = new ImageSpan(getContext(), bitmap);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
            String timestamp = df.format(new Date());
            String name = WORD_PREFIX + timestamp;
            // The tag carries the insertion time to the second, which is the form the pattern in
            // setScaleFactor searches for.
            name = FONT_OPEN_TAG + name + FONT_CLOSE_TAG;

            SpannableString spannable = new SpannableString(name);

            Drawable drawable = img.getDrawable();
            // The image is shown at half its bitmap size times the scale. For example, 200×100 at
            // scale 1 becomes 100×50. Each side is clamped to at least 10 px; the unclamped sizes at
            // scale 1 are stored, for setScaleFactor to multiply.
            int height = (int) (bitmap.getHeight() * scaleFactor / 2);
            int width = (int) (bitmap.getWidth() * scaleFactor / 2);
            drawable.setBounds(0, 0, width > 10 ? width : 10, height > 10 ? height : 10);

            // The span covers the whole tag, so the image is drawn in place of the tag's text.
            spannable.setSpan(img, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            imageSizes.put(name + "_height", bitmap.getHeight() / 2);
            imageSizes.put(name + "_width", bitmap.getWidth() / 2);


            //在光标处插入，光标位置无效时追加到末尾
            int targetSel = editor.getSelectionStart();
            Editable editable = editor.getEditableText();
            // A cursor at or past the end, or no cursor (-1), appends the tag; an offset inside
            // the text inserts it there.
            if (targetSel < 0 || targetSel >= editable.length())
                editable.append(spannable);
            else
                editable.insert(targetSel, spannable);

            // The reported size is a third of the unclamped displayed size; for example, 200×100
            // at scale 1 gives brushWidth 33 and brushHeight 16.
            map.put("brushHeight", height / 3);
            map.put("brushWidth", width / 3);

            map.put("brushId", elementId);
            map.put("brushX", getX());
            map.put("brushY", getY());
            map.put("graphtype", 1);
            // brushIndex comes from the cursor as it was before the insertion.
            map.put("brushIndex", computeBrushIndex(targetSel));

            int rand = (int)(Math.random() * 100000);
            String id = timestamp + rand;
            map.put("id", id);
            map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        }

        return map;
    }

    /**
     * Divides the cursor offset by the length of a freshly built tag, which is 32, using integer
     * division; for example, offset 70 gives 2 and -1 gives 0.
     */
    private int computeBrushIndex(int sel) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String name = WORD_PREFIX + df.format(new Date());
        name = FONT_OPEN_TAG + name + FONT_CLOSE_TAG;
        return sel / name.length();
    }

    /**
     * Turns the box a further 30° counter-clockwise about its pivot and returns a record with
     * graphtype 1 and the box's current x and y.
     */
    public Map rotateLeft() {
        Map<String, Object> map = new HashMap<>();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String id = df.format(new Date());
        setRotation(getRotation() - 30);

        map.put("brushId", elementId);

        map.put("brushX", getX());
        map.put("brushY", getY());
        map.put("graphtype", 1);
        int rand = (int)(Math.random() * 100000);

        map.put("id", id+rand);
        map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return map;
    }

    /**
     * Same as rotateLeft, but turns the box 30° clockwise.
     */
    public Map rotateRight() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String id = df.format(new Date());
        Map<String, Object> map = new HashMap<>();

        setRotation(getRotation() + 30);

        map.put("brushId", elementId);

        map.put("brushX", getX());
        map.put("brushY", getY());
        map.put("graphtype", 1);
        int rand = (int)(Math.random() * 100000);

        map.put("id", id+rand);
        map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return map;
    }


    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // requestLayout lets the box measure again around the resized images.
        requestLayout();
        Editable editable = editor.getEditableText();

        // Matches image tags by their digits; the matcher runs over a snapshot string taken before
        // any replacement.
        String regex = "(\\[font\\]word_(\\d+)\\[/font\\])";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(editor.getText().toString());
        if (matcher != null)
            while (matcher.find()) {
                if (editable != null) {
                    //按新的缩放比例重设图片大小
                    ImageSpan[] spans = editable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
                    // A tag without an ImageSpan, such as typed text shaped like a tag, is
                    // skipped.
                    if (spans == null || spans.length <= 0)
                        continue;
                    String myGroup = editor.getText().toString().substring(matcher.start(), matcher.end());
                    Drawable drawable = spans[0].getDrawable();
                    // Sizes are computed from the scale-1 values that insertImage saved, so
                    // repeated calls don't compound. For example, a stored 100×50 at scale 1.5
                    // becomes 150×75, and at 0.1 it becomes 10×5, which is clamped to 10×10.
                    int height = (int)(imageSizes.get(myGroup + "_height") * this.scaleFactor);
                    int width = (int)(imageSizes.get(myGroup + "_width") * this.scaleFactor);
                    width = width > 10 ? width : 10;
                    height = height > 10 ? height : 10;
                    drawable.setBounds(0, 0, width, height);

                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    SpannableString spannableString = new SpannableString(myGroup);
                    spannableString.setSpan(span, 0, myGroup.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The replacement text is the same tag, so the text length and the matcher's
                    // later offsets stay valid; only the span changes.
                    editable.replace(matcher.start(),matcher.end(), spannableString);
                }
            }
    }

    /**
     * Inserts a line break at the cursor, or appends it when the cursor is at the end or unset,
     * and returns a record with graphtype 6 whose brushIndex comes from the cursor before the
     * insertion.
     */
    public Map insertNewline() {
        Map<String, Object> map = new HashMap<>();
        //获取光标位置
        int targetSel = editor.getSelectionStart();
        Editable editable = editor.getEditableText();
        if (targetSel < 0 || targetSel >= editable.length()) {
            editable.append("\n");
        } else {
            editable.insert(targetSel, "\n");
        }

        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String currentTime = df1.format(new Date());

        map.put("brushId", elementId);
        map.put("brushX", getX());
        map.put("brushY", getY());
        map.put("graphtype", 6);
        map.put("brushIndex", computeBrushIndex(targetSel));

        int rand = (int)(Math.random() * 100000);
        map.put("id", currentTime+rand);
        map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return map;
    }

    public Map insertPlaceholder() {
        // Converts 37 dp to pixels, for example 111 at density 3; the result is insertImage's
        // record, or an empty map if no bitmap comes back.
        int resize = (int)(37.0 * getResources().getDisplayMetrics().density);
        return insertImage(BitmapResizer.createBitmap(resize, resize));
    }

    public Map deleteBackward() {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String currentTime = df1.format(new Date());
        // The record, graphtype 5, is built from the cursor before anything is deleted, and it is
        // returned even when the cursor is at 0 and nothing is deleted.
        Map<String, Object> map = new HashMap<>();
        int targetSel = editor.getSelectionStart();
        Editable editable = editor.getEditableText();
        map.put("brushId", elementId);
        map.put("brushX", getX());
        map.put("brushY", getY());
        map.put("graphtype", 5);
        map.put("brushIndex", computeBrushIndex(targetSel));
        int rand = (int)(Math.random() * 100000);
        map.put("id", currentTime+rand);
        map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        if (targetSel > 0) {
            // When the 32 characters before the cursor form an image tag, the whole tag is deleted
            // as one unit; otherwise a single character is deleted.
            if(targetSel >=  WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14) {
                String head = editor.getText().toString().substring(targetSel - (WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14), targetSel);
                if (head.matches("\\[font\\]word_(.*)\\[/font\\]")) {
                    editable.delete(targetSel - (WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14), targetSel);
                } else
                    editable.delete(targetSel - 1, targetSel);
            }else
                editable.delete(targetSel - 1, targetSel);
        }
        return map;
    }

    public void moveCursorLeft() {
        // Uses the same test as deleteBackward: the cursor jumps back over a whole image tag, or
        // else moves one character, and at offset 0 it stays.
        int targetSel = editor.getSelectionStart();
        if (targetSel > 0) {
            if(targetSel >=  WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14) {
                String head = editor.getText().toString().substring(targetSel - (WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14), targetSel);
                if (head.matches("\\[font\\]word_(.*)\\[/font\\]")) {
                    editor.setSelection(targetSel - (WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14));
                } else
                    editor.setSelection(targetSel - 1);
            }else
                editor.setSelection(targetSel - 1);
            }
    }

    public void moveCursorRight() {
        // The cursor jumps forward over an image tag that starts at the cursor, or else moves one
        // character, and at the end of the text it stays.
        int targetSel = editor.getSelectionStart();
        if(targetSel < editor.getText().toString().length()) {
            if (targetSel + WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14 <= editor.getText().toString().length()) {
                String head = editor.getText().toString().substring(targetSel, targetSel + (WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14));
                if (head.matches("\\[font\\]word_(.*)\\[/font\\]")) {
                    editor.setSelection(targetSel + (WORD_PREFIX.length() + FONT_OPEN_TAG.length() + FONT_CLOSE_TAG.length() + 14));
                } else
                    editor.setSelection(targetSel + 1);
            } else
                editor.setSelection(targetSel + 1);
        }

    }

    public Bitmap captureBitmap() {
        // Returns null when no drawing cache is available; otherwise the copy is made before
        // destroyDrawingCache releases the cache.
        Bitmap bitmap = getDrawingCache();
        if (bitmap != null) {
            Bitmap copy = Bitmap.createBitmap(bitmap);
            destroyDrawingCache();
            return copy;
        } else
            return null;
    }
}
