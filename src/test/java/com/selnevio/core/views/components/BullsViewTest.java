/*
 * Renders BullsView with Robolectric's native graphics and checks how it measures and draws.
 * Measuring falls back to 100 pixels where the spec allows it. Drawing gives a disc in the first
 * colour and, once the stroke flag is on, a white band and an outer ring in the second colour.
 */
package com.selnevio.core.views.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BullsViewTest {
    private static int spec(int size, int mode) {
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    @Test
    public void measuresDefaultCappedOrExact() {
        BullsView view = new BullsView(RuntimeEnvironment.getApplication());
        // An UNSPECIFIED width gives the 100 default, while AT_MOST 60 caps the height below it.
        view.measure(spec(0, View.MeasureSpec.UNSPECIFIED), spec(60, View.MeasureSpec.AT_MOST));
        assertEquals(100, view.getMeasuredWidth());
        assertEquals(60, view.getMeasuredHeight());
        // EXACTLY 250 is taken as given, while AT_MOST 300 leaves room for the 100 default.
        view.measure(spec(250, View.MeasureSpec.EXACTLY), spec(300, View.MeasureSpec.AT_MOST));
        assertEquals(250, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }

    @Test
    public void drawsDiscAndOptionalRing() {
        BullsView view = new BullsView(RuntimeEnvironment.getApplication());
        view.setColors(Color.RED, Color.BLUE);
        view.layout(0, 0, 100, 100);
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(plain));
        assertEquals(Color.RED, plain.getPixel(50, 50));
        // Row 18 of the centre column is outside the disc, so with no ring it stays transparent
        // (0).
        assertEquals(0, plain.getPixel(50, 18));

        view.setStorkShow(true);
        Bitmap ringed = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(ringed));
        assertEquals(Color.RED, ringed.getPixel(50, 50));
        assertEquals(Color.WHITE, ringed.getPixel(50, 22));
        // Moving out from the centre: red disc, white at row 22, blue ring at row 17.
        assertEquals(Color.BLUE, ringed.getPixel(50, 17));
    }
}
