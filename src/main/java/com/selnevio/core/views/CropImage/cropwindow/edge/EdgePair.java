/*
 * Holds the two crop-window edges of one drag: the edge being moved and the edge adjusted with it.
 */
package com.selnevio.core.views.CropImage.cropwindow.edge;

/**
 * 拖拽时主动移动的边（primary）和随之调整的边（secondary）。
 */
public class EdgePair {

    public Edge primary;

    public Edge secondary;

    public EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
