/*
 * Handles dragging a vertical edge under a fixed aspect ratio. The edge moves to the touch, then
 * top and bottom are spread equally about their old positions so the height matches what
 * `CropMath.calculateHeight` gives for the new width. If top or bottom then lies outside the
 * image, and snapping would not push the rectangle out of bounds, it is snapped back. The opposite
 * side then moves the other way, and the dragged edge is recomputed from the ratio.
 */
package com.selnevio.core.views.CropImage.cropwindow.handle;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.selnevio.core.views.CropImage.cropwindow.edge.Edge;
import com.selnevio.core.views.CropImage.util.CropMath;

/**
 * 该类定义垂直边剪裁手柄怎样工作。当你拖拽垂直边的剪裁手柄，该边被移动，
 * 上下两条边按宽高比调整。如果上下两条边中有一个超出图片边缘，就把它贴回边缘。
 */
class VerticalHandler extends HandleBase {

    private Edge edge;

    VerticalHandler(Edge edge) {
        // The edge goes in as the base's second edge with a null first, so the base `updateEdges`
        // moves only this edge.
        super(null, edge);

        this.edge = edge;
    }

    @Override
    void moveHandle(float x, float y, float targetAspectRatio, @NonNull RectF imageRect, float snapRadius) {
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);

        // 按宽高比调整窗口的高度
        float oldTop = Edge.TOP.getCoordinate();
        float oldBottom = Edge.BOTTOM.getCoordinate();

        // Half the height change, split between both sides. Example: a required height of 150 with
        // a current height of 130 gives 10, so top moves by -10 and bottom by +10. A negative
        // value makes the window shorter.
        float oldEdgeMargin = (CropMath.calculateHeight(Edge.getWidth(), targetAspectRatio) - Edge.getHeight()) / 2;

        Edge.TOP.setCoordinate(oldTop - oldEdgeMargin);
        Edge.BOTTOM.setCoordinate(oldBottom + oldEdgeMargin);

        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius) && !edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, targetAspectRatio)) {
            float offset = Edge.TOP.snapToRect(imageRect);
            // The negated offset moves bottom in the direction opposite to top's snap. The
            // following `adjustCoordinate` restores the ratio from the new height.
            Edge.BOTTOM.offset(-offset);
            edge.adjustCoordinate(targetAspectRatio);
        }

        if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius) && !edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, targetAspectRatio)) {
            float offset = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(-offset);
            edge.adjustCoordinate(targetAspectRatio);
        }
    }

}
