/*
 * `EditText` that, while `dragable` is set, does not consume its touch events, and that turns off
 * the soft keyboard each time it gains focus. `onMeasure` widens the view to fit the image spans
 * found over `[font]word_N[/font]` markers. It wraps them into lines at the screen width, caps the
 * result at the screen width minus 100 px, and then scales both dimensions by the factor set
 * through `setScaleFactor`.
 */
package com.selnevio.core.views.drawingBoard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可拖动时不处理触摸事件、获得焦点时不弹出软键盘的EditText
 */

public class NoTouchEditText extends EditText {
    private int downX, downY;
    private float scaleFactor = 1f;
    /**
     * Starts true, so touches are not consumed until `setDragable(false)`. `onTouchEvent` can only
     * set it back to true.
     */
    private boolean dragable = true;

    public NoTouchEditText(Context context) {
        super(context);
    }

    public NoTouchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoTouchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDragable(boolean dragabale){
        this.dragable = dragabale;
    }

    public boolean getDragable(){
        return this.dragable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only delegates to the superclass.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: down at (10,10) and a move to (45,12) give an `xInterval` of 35, which is over
        // 30, so `dragable` becomes true. The view stops consuming touches until
        // `setDragable(false)` is called.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                Log.i("test3333", "NoTouchEditText action down ........");
                break;
            case MotionEvent.ACTION_MOVE:
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();

                int xInterval = eventX - downX;
                int yInterval = eventY - downY;

                if (Math.abs(xInterval) > 30 || Math.abs(yInterval) > 30){
                    dragable = true;
                }

                Log.i("test3333", "NoTouchEditText action move ........");
                break;
            case MotionEvent.ACTION_UP:
                Log.i("test3333", "NoTouchEditText action up ........");
                break;
        }
        // When not dragable, normal `EditText` touch handling applies.
        return dragable ? false : super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Runs on every focus gain. API 21 and up call the method directly; older versions try it
        // by reflection. Any exception there is swallowed, which leaves the default keyboard
        // behavior.
        if(focused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setShowSoftInputOnFocus(false);
            } else {
                try {
                    Method method = EditText.class.getMethod("setShowSoftInputOnFocus"
                            , boolean.class);
                    method.setAccessible(true);
                    method.invoke(this, false);

                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Read only in `onMeasure`. Nothing here requests a layout, so the new factor applies on the
     * next measure pass.
     */
    public void setScaleFactor(float factor){
        this.scaleFactor = factor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // `super.onMeasure` runs first so that `getMeasuredWidth` and `getMeasuredHeight` below
        // hold the `EditText`'s own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // The screen width from the default display's metrics is used both as the line-wrap limit
        // and as the base of the cap.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;

        Editable inputText = this.getEditableText();

        float width = 0;
        float maxWidth = 0;
        int maxWidthLinePointCount = 0;

        // For each marker, the first `ImageSpan` covering it supplies a width. Widths add up into
        // the current line. When adding one would reach the screen width, the line goes into
        // `maxWidth` and a new line starts with that width. Example: screen 1080 with spans of 400
        // gives 400, then 800, then a wrap with `maxWidth` 800 and width 400.
        Pattern pattern = Pattern.compile("(\\[font\\]word_(\\d+)\\[/font\\])");
        Matcher matcher = pattern.matcher(this.getText().toString());
        if(matcher != null){
            while(matcher.find()){
                if(inputText != null) {
                    ImageSpan[] spans = inputText.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
                    if (spans != null && spans.length > 0) {
                        ImageSpan imageSpan = spans[0];
                        Drawable mDrawable = imageSpan.getDrawable();

                        Rect bounds = mDrawable.getBounds();

                        int w = bounds.width();
                        bounds.height();


                        if ((width + w) < screenWidth) {
                            width += w;
                        }else{
                            maxWidth = Math.max(maxWidth, width);
                            width = w;
                            maxWidthLinePointCount++;
                        }
                    }
                }
            }
        }

        // With no wrap, the single line's width is used; otherwise the widest line, the last included.
        width = maxWidthLinePointCount == 0 ? width : Math.max(maxWidth, width);

        int measureWidth = this.getMeasuredWidth();
        int measureHeight = this.getMeasuredHeight();

        this.getPaint();

        int padding = 100;
        int allowMaxWidth = screenWidth - padding;

        // Example with screen 1080, so the cap is 980: a width of 1000 becomes 980. A width of 500
        // against a measured 300 becomes 500. A width of 200 against 300, or a width of 0, keeps
        // the measured width.
        if(width > allowMaxWidth) {
            measureWidth = allowMaxWidth;
        }else if(width > 0 && width >= measureWidth) {
            measureWidth = (int) (width);
        }

        // Scaling comes after the cap, so factor 2 turns 980 into 1960 and a height of 60 into
        // 120. The int casts truncate fractions.
        measureWidth = (int) (measureWidth * scaleFactor);
        measureHeight = (int) (measureHeight * scaleFactor);
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
