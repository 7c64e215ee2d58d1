/*
 * Common base for crop handles. It stores the one or two edges a handle controls, in a single
 * `EdgePair` that is reused on every call. `updateEdges` moves each non-null edge to the touch
 * with a ratio argument of 1. `selectEdges` reorders primary and secondary in place by comparing
 * the aspect ratio the window would have at the touch point with the target. Subclasses supply
 * `moveHandle`.
 */
package com.selnevio.core.views.CropImage.cropwindow.handle;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.selnevio.core.views.CropImage.cropwindow.edge.Edge;
import com.selnevio.core.views.CropImage.cropwindow.edge.EdgePair;
import com.selnevio.core.views.CropImage.util.CropMath;

/**
 * 该类定义窗口中的抽象手柄。
 */
abstract class HandleBase {

    /**
     * Passed as the aspect-ratio argument to `adjustCoordinate` in `updateEdges`.
     */
    private static final float UNIT_SCALE = 1;

    private Edge activeEdge1;

    private Edge activeEdge2;

    /**
     * One instance per handle. `selectEdges` overwrites its fields, so any caller holding the
     * returned pair sees later reorderings.
     */
    private EdgePair activeEdges;

    HandleBase(Edge primaryEdge, Edge secondaryEdge) {
        activeEdge1 = primaryEdge;
        activeEdge2 = secondaryEdge;

        activeEdges = new EdgePair(activeEdge1, activeEdge2);
    }

    /**
     * The null checks matter because the horizontal and vertical handlers give the base one null
     * edge.
     */
    void updateEdges(float x, float y, @NonNull RectF imageRect, float snapRadius) {
        final EdgePair activeEdges = getEdgePair();
        final Edge primaryEdge = activeEdges.primary;
        final Edge secondaryEdge = activeEdges.secondary;

        if (primaryEdge != null)
            primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNIT_SCALE);

        if (secondaryEdge != null)
            secondaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNIT_SCALE);
    }

    abstract void moveHandle(float x, float y, float targetAspectRatio, @NonNull RectF imageRect, float snapRadius);

    EdgePair getEdgePair() {
        return activeEdges;
    }

    /**
     * If the ratio at the touch exceeds the target, `activeEdge2` leads; otherwise `activeEdge1`
     * leads. Example: a touch ratio of 1.5 against a target of 1.0 makes `activeEdge2` primary.
     */
    EdgePair selectEdges(float x, float y, float targetAspectRatio) {
        float touchAspectRatio = aspectRatioWithTouch(x, y);

        // 如果以触点计算的宽高比大于目标宽高比，则交换主次边
        if (touchAspectRatio > targetAspectRatio){
            activeEdges.primary = activeEdge2;
            activeEdges.secondary = activeEdge1;
        } else {
            activeEdges.primary = activeEdge1;
            activeEdges.secondary = activeEdge2;
        }

        return activeEdges;
    }

    /**
     * 返回用当前触点替换这两条拓展边后窗口的宽高比。
     */
    private float aspectRatioWithTouch(float x, float y) {
        // activeEdge1 is taken as the horizontal edge and replaced by y; activeEdge2 is taken as
        // the vertical edge and replaced by x.
        return CropMath.calculateAspectRatio(
                activeEdge2 == Edge.LEFT ? x : Edge.LEFT.getCoordinate(),
                activeEdge1 == Edge.TOP ? y : Edge.TOP.getCoordinate(),
                activeEdge2 == Edge.RIGHT ? x : Edge.RIGHT.getCoordinate(),
                activeEdge1 == Edge.BOTTOM ? y : Edge.BOTTOM.getCoordinate()
        );
    }
}
