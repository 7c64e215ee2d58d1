/*
 * Moves the whole crop window so that its center follows the touch point, keeping its width and
 * height. Any edge that lands outside the image is snapped back, and the opposite edge shifts by
 * the value `snapToRect` returns. `moveHandle` ignores the aspect ratio and just calls
 * `updateEdges`. That method works directly on the shared static `Edge` coordinates.
 */
package com.selnevio.core.views.CropImage.cropwindow.handle;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.selnevio.core.views.CropImage.cropwindow.edge.Edge;

/**
 * 该类定义了中间剪裁手柄是怎样工作的。当你拖拽中间的剪裁手柄，所有的边都是平移的因此窗口的大小不变。
 * 如果某条边超出图片边缘，就把它贴回边缘，对边随之平移。
 */
class CenterHandler extends HandleBase {

    CenterHandler() {
        // Passes no edges to the base, because the overridden `updateEdges` moves all four edges
        // itself.
        super(null, null);
    }

    @Override
    void updateEdges(float x, float y, @NonNull RectF imageRect, float touchOffset) {
        float oldLeft = Edge.LEFT.getCoordinate();
        float oldTop = Edge.TOP.getCoordinate();
        float oldRight = Edge.RIGHT.getCoordinate();
        float oldBottom = Edge.BOTTOM.getCoordinate();
        // The center comes from the coordinates before the move. Example: left 100 and right 300
        // give `centerX` 200, so a touch at x 250 offsets both left and right by +50.
        float centerX = (oldLeft + oldRight) / 2;
        float centerY = (oldTop + oldBottom) / 2;
        Edge.LEFT.offset(x - centerX);
        Edge.TOP.offset(y - centerY);
        Edge.RIGHT.offset(x - centerX);
        Edge.BOTTOM.offset(y - centerY);
        // Because of the else-if, only one edge per axis is corrected on each call, and the
        // opposite edge follows it so the window size is kept.
        if (Edge.LEFT.isOutsideMargin(imageRect, touchOffset)) {
            float offset = Edge.LEFT.snapToRect(imageRect);
            Edge.RIGHT.offset(offset);
        } else if (Edge.RIGHT.isOutsideMargin(imageRect, touchOffset)) {
            float offset = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(offset);
        }

        if (Edge.TOP.isOutsideMargin(imageRect, touchOffset)) {
            float offset = Edge.TOP.snapToRect(imageRect);
            Edge.BOTTOM.offset(offset);
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect, touchOffset)) {
            float offset = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(offset);
        }
    }

    @Override
    void moveHandle(float x, float y, float targetAspectRatio, @NonNull RectF imageRect, float touchOffset) {
        updateEdges(x, y, imageRect, touchOffset);
    }

}
