/*
 * Drags a corner while keeping the target aspect ratio. `selectEdges` picks which of the corner's
 * two edges follows the touch; the other edge is then recomputed from the ratio. If that derived
 * edge leaves the image, it is snapped back and the primary edge is recomputed from it.
 */
package com.selnevio.core.views.CropImage.cropwindow.handle;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.selnevio.core.views.CropImage.cropwindow.edge.Edge;
import com.selnevio.core.views.CropImage.cropwindow.edge.EdgePair;

/**
 * 该类定义了剪裁窗口角的手柄怎样工作。当你拖拽角的剪裁手柄时，只有两个和该角相邻的边
 * 能够改变他们的坐标。其他的边保持不变。拓展的边可以任意改变，但是不能跨越图片边缘。
 */
class CornerHandler extends HandleBase {

    CornerHandler(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void moveHandle(float x, float y, float targetAspectRatio, @NonNull RectF imageRect, float touchOffset) {
        // `selectEdges` rewrites the one `EdgePair` held by `HandleBase` in place, so primary and
        // secondary reflect this touch only.
        EdgePair activeEdges = selectEdges(x, y, targetAspectRatio);
        Edge primaryEdge = activeEdges.primary;
        Edge secondaryEdge = activeEdges.secondary;

        primaryEdge.adjustCoordinate(x, y, imageRect, touchOffset, targetAspectRatio);
        // Must run after the primary edge moves, because the secondary edge's position is derived
        // from the primary edge and the ratio.
        secondaryEdge.adjustCoordinate(targetAspectRatio);

        // 这个判断确保两个拓展的边必须在可移动范围内
        if (secondaryEdge.isOutsideMargin(imageRect, touchOffset)) {
            // 现在这个边超出了范围则返回去
            secondaryEdge.snapToRect(imageRect);

            // 又因为第二个边的位置是通过比例用第一个边计算出来的，所以也要更新第一个边
            primaryEdge.adjustCoordinate(targetAspectRatio);
        }
    }

}
