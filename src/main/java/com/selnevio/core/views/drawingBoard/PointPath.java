/*
 * Records one stroke as both a list of touch points and a Path built from them, then paints it
 * onto a canvas with round caps and joins in the chosen colour and width. create starts the stroke
 * and addPoint extends it, keeping the point list and the Path in step. An eraser stroke paints
 * with CLEAR, which turns the pixels it covers transparent instead of colouring them.
 */
package com.selnevio.core.views.drawingBoard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * 一笔的点列：按画笔样式和宽度把手指经过的点连成线，画到 PathView 的透明缓存上。
 * 橡皮擦清除缓存中经过的像素，露出下面的背景。
 */
public class PointPath {

    /**
     * 画笔样式：六种颜色（与 DrawNoteModelImpl.colors 同序）和橡皮擦。
     */
    public enum PathType {
        PEN_1("#5598f7"),
        PEN_2("#ff3b30"),
        PEN_3("#77c385"),
        PEN_4("#fad228"),
        PEN_5("#5f5f5f"),
        PEN_6("#ffffff"),
        /**
         * draw never parses this colour string, because it gives the eraser a CLEAR transfer mode
         * instead of a colour.
         */
        ERASER("#00000000");

        private final String color;

        PathType(String color) {
            this.color = color;
        }
    }

    /**
     * 可选的画笔宽度（与 DrawNoteModelImpl.strokeWidths 同序），第一个为默认宽度。
     */
    public static float[] paintWidths = {12, 25, 45, 55, 65};

    /**
     * Copies the first width when the class loads; later changes to paintWidths[0] do not change
     * this value.
     */
    public static float defaultPaintWidth = paintWidths[0];

    private final List<float[]> points = new ArrayList<>();
    private final Path path = new Path();
    private PathType pathType = PathType.PEN_1;
    private float paintWidth = defaultPaintWidth;

    public static PointPath create(PointF start) {
        PointPath pointPath = new PointPath();
        pointPath.points.add(new float[]{start.x, start.y});
        // The Path starts with moveTo, so each later point adds a line segment from the previous
        // one.
        pointPath.path.moveTo(start.x, start.y);
        return pointPath;
    }

    public void setPathType(PathType pathType) {
        this.pathType = pathType;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public void addPoint(PointF point) {
        points.add(new float[]{point.x, point.y});
        path.lineTo(point.x, point.y);
    }

    public void draw(Canvas canvas) {
        // A new Paint is built on each call from the current type and width, so changes to either
        // show on the next draw.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (isEraser(pathType)) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(Color.parseColor(pathType.color));
        }
        // A path holding only its moveTo draws nothing, so a single tap is drawn as a point, which
        // the round cap turns into a dot of paintWidth diameter.
        if (points.size() == 1) {
            canvas.drawPoint(points.get(0)[0], points.get(0)[1], paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 画笔样式对应的颜色串，例如 PEN_1 为 "#5598f7"。
     */
    public String toPathString(PathType pathType) {
        return pathType.color;
    }

    /**
     * 点的列表，每个点为 {x, y}（绘图坐标）。
     */
    public List<float[]> getPoints() {
        // Returns the live list, not a copy: callers see points added later, and changes they make
        // to it do not reach the Path that draw uses.
        return points;
    }

    public boolean isEraser(PathType pathType) {
        return pathType == PathType.ERASER;
    }
}
