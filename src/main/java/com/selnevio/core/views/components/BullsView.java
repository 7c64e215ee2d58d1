/*
 * Draws a target centered in the view: a filled circle in the primary color, optionally inside a
 * white gap and a ring in the stroke color. `onMeasure` falls back to 100 px per side,
 * `onSizeChanged` derives the center and radius, and `onDraw` paints the circles from them.
 * `setColors` and `setStorkShow` store state and call `invalidate` to redraw.
 */
package com.selnevio.core.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * 打靶子的视图.
 */
public class BullsView extends View {
    private int primaryColor = Color.RED;
    private int strokeColor = Color.RED;

    /**
     * One fill-style `Paint` is reused for every circle; only its color changes between draws.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Point center;
    private float radius;
    private boolean showStroke;

    public BullsView(Context context) {
        this(context, null);
    }

    public BullsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BullsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        // Until `onSizeChanged` runs, the center is (0,0) and the radius 0, so every circle is
        // drawn with zero radius.
        center = new Point();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, 100), measureSize(heightMeasureSpec, 100));
    }

    /**
     * Example with the 100 default: `AT_MOST` 80 gives 80, `AT_MOST` 300 gives 100, `UNSPECIFIED`
     * gives 100, and `EXACTLY` gives the spec size. Any other mode leaves 0.
     */
    private int measureSize(int measureSpec, int defaultSize) {
        int ret = 0;
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                ret = Math.min(size, defaultSize);
                break;

            case MeasureSpec.UNSPECIFIED:
                ret = defaultSize;
                break;

            case MeasureSpec.EXACTLY:
                ret = size;
                break;
        }
        
        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            center.x = w / 2;
            center.y = h / 2;

            // The radius is half the smaller side. Example: 200×100 gives center (100,50) and
            // radius 50, so the circles have radii 35, 30 and 25.
            radius = Math.min(center.x, center.y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Larger circles are drawn first, so each smaller one covers the middle. This leaves a
        // stroke ring from 0.7 to 0.6 of the radius and a white ring from 0.6 to 0.5.
        if (showStroke) {
            paint.setColor(strokeColor);
            canvas.drawCircle(center.x, center.y, radius * 0.7f, paint);// 外圈描边
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center.x, center.y, radius * 0.6f, paint);// 白色间隔
        }
        paint.setColor(primaryColor);
        canvas.drawCircle(center.x, center.y, radius * 0.5f, paint);// 中心实心圆
    }

    public void setColors(int primary, int stroke) {
        primaryColor = primary;
        strokeColor = stroke;
        invalidate();
    }

    /**
     * Only toggles the two outer circles; the center circle is always drawn.
     */
    public void setStorkShow(boolean stroke) {
        this.showStroke = stroke;
        invalidate();
    }
}
