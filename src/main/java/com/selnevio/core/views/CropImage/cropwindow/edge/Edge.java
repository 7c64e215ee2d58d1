/*
 * The four sides of a crop window. Each side holds one coordinate on its enum constant, so the
 * whole window is the four constants together, shared by every caller. Dragging moves one edge
 * toward the touch with adjustCoordinate, snapping it to the image side and keeping the minimum
 * length to the opposite edge. With a fixed aspect ratio, the dependent edge is recomputed from
 * the other three through CropMath. isNewRectangleOutOfBounds tests such a move on a copy before
 * it is applied.
 */
package com.selnevio.core.views.CropImage.cropwindow.edge;

import android.graphics.RectF;

import com.selnevio.core.views.CropImage.util.CropMath;

/**
 * 剪裁窗口的四条边，每条边保存一个坐标（左右为 x，上下为 y）。
 */
public enum Edge {

    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * 剪裁窗口的最小边长（像素）。
     */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }

    /**
     * 把边贴到图片矩形的同侧边上，返回移动的距离（新坐标 - 旧坐标）。
     */
    public float snapToRect(RectF imageRect) {
        float oldCoordinate = coordinate;
        coordinate = sideOf(this, imageRect);
        // For example, LEFT at 30 snapped to an image left of 10 returns -20.
        return coordinate - oldCoordinate;
    }

    /**
     * 边在图片矩形内离同侧边不足 margin，或已超出图片时返回 true。
     */
    public boolean isOutsideMargin(RectF rect, float margin) {
        return distanceInside(this, coordinate, rect) < margin;
    }

    /**
     * 把边移到触点处（左右取 x，上下取 y）。离图片同侧边不足 snapRadius 或超出图片时贴到该边上；
     * 与对边的距离不小于最小边长（固定比例时按比例换算，比例为 1 时即自由拖拽的规则）。
     */
    public void adjustCoordinate(float x, float y, RectF imageRect, float snapRadius, float aspectRatio) {
        boolean horizontal = this == LEFT || this == RIGHT;
        float target = horizontal ? x : y;
        // The distance is negative outside the image, so a target past the side also snaps.
        if (distanceInside(this, target, imageRect) < snapRadius) {
            target = sideOf(this, imageRect);
        }
        // With ratio 2, LEFT and RIGHT must stay 80 px apart, while TOP and BOTTOM keep the 40 px
        // floor because 40 / 2 = 20 is below it.
        float minLength = horizontal
                ? Math.max(MIN_CROP_LENGTH_PX, MIN_CROP_LENGTH_PX * aspectRatio)
                : Math.max(MIN_CROP_LENGTH_PX, MIN_CROP_LENGTH_PX / aspectRatio);
        // The minimum-length clamp runs after the snap, so it wins when both apply.
        switch (this) {
            case LEFT:
                target = Math.min(target, RIGHT.getCoordinate() - minLength);
                break;
            case TOP:
                target = Math.min(target, BOTTOM.getCoordinate() - minLength);
                break;
            case RIGHT:
                target = Math.max(target, LEFT.getCoordinate() + minLength);
                break;
            case BOTTOM:
                target = Math.max(target, TOP.getCoordinate() + minLength);
                break;
        }
        coordinate = target;
    }

    /**
     * 由另外三条边和宽高比重新计算本边。
     */
    public void adjustCoordinate(float aspectRatio) {
        coordinate = coordinateForRatio(this, LEFT.getCoordinate(), TOP.getCoordinate(),
                RIGHT.getCoordinate(), BOTTOM.getCoordinate(), aspectRatio);
    }

    /**
     * 模拟把 edge 贴到图片边上、其对边反向移动同样距离、再按比例重算本边，
     * 得到的窗口有任一边超出图片时返回 true。
     */
    public boolean isNewRectangleOutOfBounds(Edge edge, RectF imageRect, float aspectRatio) {
        // Works on a copy of the four coordinates, so the live edges are left untouched.
        float[] coordinates = {LEFT.getCoordinate(), TOP.getCoordinate(), RIGHT.getCoordinate(), BOTTOM.getCoordinate()};
        float offset = sideOf(edge, imageRect) - coordinates[edge.ordinal()];
        coordinates[edge.ordinal()] += offset;
        // The opposite edge moves the same distance the other way: LEFT snapping from 30 to 10
        // moves RIGHT from 130 to 150.
        coordinates[opposite(edge).ordinal()] -= offset;
        coordinates[ordinal()] = coordinateForRatio(this, coordinates[0], coordinates[1], coordinates[2], coordinates[3], aspectRatio);
        return coordinates[0] < imageRect.left || coordinates[1] < imageRect.top
                || coordinates[2] > imageRect.right || coordinates[3] > imageRect.bottom;
    }

    private static float coordinateForRatio(Edge edge, float left, float top, float right, float bottom,
                                            float aspectRatio) {
        switch (edge) {
            case LEFT:
                // Left and right edges are derived from the window's height, top and bottom from
                // its width, each measured from the opposite edge.
                return right - CropMath.calculateWidth(bottom - top, aspectRatio);
            case TOP:
                return bottom - CropMath.calculateHeight(right - left, aspectRatio);
            case RIGHT:
                return left + CropMath.calculateWidth(bottom - top, aspectRatio);
            default:
                return top + CropMath.calculateHeight(right - left, aspectRatio);
        }
    }

    private static float sideOf(Edge edge, RectF rect) {
        switch (edge) {
            case LEFT:
                return rect.left;
            case TOP:
                return rect.top;
            case RIGHT:
                return rect.right;
            default:
                return rect.bottom;
        }
    }

    /**
     * 坐标在图片内距同侧边的距离，超出图片时为负。
     */
    private static float distanceInside(Edge edge, float coordinate, RectF rect) {
        return edge == LEFT || edge == TOP ? coordinate - sideOf(edge, rect) : sideOf(edge, rect) - coordinate;
    }

    private static Edge opposite(Edge edge) {
        // With the ordinals 0 to 3 in the order LEFT, TOP, RIGHT, BOTTOM, adding 2 mod 4 gives the
        // opposite side: LEFT (0) to RIGHT (2), BOTTOM (3) to TOP (1).
        return values()[(edge.ordinal() + 2) % 4];
    }
}
