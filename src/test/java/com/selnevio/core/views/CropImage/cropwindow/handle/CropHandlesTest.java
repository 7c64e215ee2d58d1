/*
 * Checks the crop window's handle classes, which move the shared Edge coordinates inside a 1000 by
 * 800 image with a snap distance of 10. Each case sets the four edges with window, calls
 * updateEdges or moveHandle with a touch point and an aspect ratio, and compares the resulting
 * edges to within 0.01.
 */
package com.selnevio.core.views.CropImage.cropwindow.handle;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.RectF;

import com.selnevio.core.views.CropImage.cropwindow.edge.Edge;

import org.junit.Test;

public class CropHandlesTest {
    private static final RectF IMAGE = new RectF(0, 0, 1000, 800);
    private static final float SNAP = 10;

    /**
     * Edge values are static state shared by every handler, so each case sets all four edges
     * before acting.
     */
    private static void window(float l, float t, float r, float b) {
        Edge.LEFT.setCoordinate(l);
        Edge.TOP.setCoordinate(t);
        Edge.RIGHT.setCoordinate(r);
        Edge.BOTTOM.setCoordinate(b);
    }

    private static void assertWindow(float l, float t, float r, float b) {
        assertArrayEquals(new float[]{l, t, r, b}, new float[]{Edge.LEFT.getCoordinate(),
                Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate()}, 0.01f);
    }

    @Test
    public void centerMovesWindowAndSnapsFlush() {
        window(100, 100, 300, 300);
        CenterHandler center = new CenterHandler();
        // Moving the centre to (105, 105) puts the left and top edges at 5, within SNAP of the
        // image, so they snap to 0 and the window stays 200 square.
        center.updateEdges(105, 105, IMAGE, SNAP);
        assertWindow(0, 0, 200, 200);
        // Centred at (905, 705) the window would reach 1005 by 805, so it is pushed back flush
        // with the image's right and bottom edges.
        center.moveHandle(905, 705, 1, IMAGE, SNAP);
        assertWindow(800, 600, 1000, 800);
    }

    @Test
    public void cornerFreeAndFixedRatio() {
        window(100, 100, 300, 300);
        // x -20 lies outside the image and y 5 lies within SNAP of it, so both dragged edges land
        // on 0.
        new CornerHandler(Edge.TOP, Edge.LEFT).updateEdges(-20, 5, IMAGE, SNAP);
        assertWindow(0, 0, 300, 300);

        window(100, 100, 500, 500);
        // With ratio 1, the touch (350, 400) would give 150 wide by 100 high. The result is 150
        // square, with top placed from the width.
        new CornerHandler(Edge.TOP, Edge.LEFT).moveHandle(350, 400, 1, IMAGE, SNAP);
        assertWindow(350, 350, 500, 500);

        window(100, 100, 500, 500);
        // With ratio 2 the result is 500 wide by 250 high: left is at the image edge and top is at
        // 250.
        new CornerHandler(Edge.TOP, Edge.LEFT).moveHandle(100, 50, 2, IMAGE, SNAP);
        assertWindow(0, 250, 500, 500);

        window(200, 200, 500, 500);
        // The image height caps the drag: bottom stops at 800, which gives a 600 square with right
        // at 800.
        new CornerHandler(Edge.BOTTOM, Edge.RIGHT).moveHandle(990, 790, 1, IMAGE, SNAP);
        assertWindow(200, 200, 800, 800);
    }

    @Test
    public void sideHandlesKeepRatioWithinImage() {
        window(50, 100, 350, 500);
        // With ratio 1 the 300 by 400 window becomes 400 square. The width grows about its centre
        // 200 to 0..400, and the top stays at 100.
        new HorizontalHandler(Edge.TOP).moveHandle(200, 50, 1, IMAGE, SNAP);
        assertWindow(0, 100, 400, 500);

        window(400, 200, 600, 600);
        // Right stops at the image's 1000, and the resulting 600 width sets a 600 height spread
        // about the vertical centre 400, giving 100..700.
        new VerticalHandler(Edge.RIGHT).moveHandle(1200, 400, 1, IMAGE, SNAP);
        assertWindow(400, 100, 1000, 700);

        // Snapping LEFT to the image would widen the window past the image's bottom: it stays.
        window(305, 0, 505, 300);
        // The width follows the 800 height: 800 about the centre 405 gives 5..805, which lies
        // inside the image.
        new HorizontalHandler(Edge.BOTTOM).moveHandle(400, 795, 1, IMAGE, SNAP);
        assertWindow(5, 0, 805, 800);
    }
}
