/*
 * Handles dragging a horizontal edge under a fixed aspect ratio. The edge moves to the touch, then
 * left and right are spread equally about their old positions so the width matches what
 * `CropMath.calculateWidth` gives for the new height. If left or right then lies outside the
 * image, and snapping would not push the rectangle out of bounds, it is snapped back. The opposite
 * side then moves the other way, and the dragged edge is recomputed from the ratio.
 */
package com.selnevio.core.views.CropImage.cropwindow.handle;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.selnevio.core.views.CropImage.cropwindow.edge.Edge;
import com.selnevio.core.views.CropImage.util.CropMath;

/**
 * 该类定义水平边剪裁手柄怎样工作。当你拖拽水平边的剪裁手柄，该边被移动，
 * 左右两条边按宽高比调整。如果左右两条边中有一个超出图片边缘，就把它贴回边缘。
 */
class HorizontalHandler extends HandleBase {

    private Edge edge;

    HorizontalHandler(Edge edge) {
        // The edge goes in as the base's first edge with a null second, so the base `updateEdges`
        // moves only this edge.
        super(edge, null);
        this.edge = edge;
    }

    @Override
    void moveHandle(float x, float y, float targetAspectRatio, @NonNull RectF imageRect, float snapRadius) {
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);

        // 按宽高比调整窗口的宽度
        float oldLeft = Edge.LEFT.getCoordinate();
        float oldRight = Edge.RIGHT.getCoordinate();

        // Half the width change, split between both sides. Example: a required width of 240 with a
        // current width of 200 gives 20, so left moves by -20 and right by +20. A negative value
        // narrows the window.
        float oldEdgeMargin = (CropMath.calculateWidth(Edge.getHeight(), targetAspectRatio) - Edge.getWidth()) / 2;

        Edge.LEFT.setCoordinate(oldLeft - oldEdgeMargin);
        Edge.RIGHT.setCoordinate(oldRight + oldEdgeMargin);

        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius) && !edge.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, targetAspectRatio)) {
            float offset = Edge.LEFT.snapToRect(imageRect);
            // The negated offset moves right in the direction opposite to left's snap. The
            // following `adjustCoordinate` restores the ratio from the new width.
            Edge.RIGHT.offset(-offset);
            edge.adjustCoordinate(targetAspectRatio);
        }

        if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius) && !edge.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, targetAspectRatio)) {
            float offset = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(-offset);
            edge.adjustCoordinate(targetAspectRatio);
        }
    }

}
