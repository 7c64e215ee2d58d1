/*
 * Transforms a solid red 40 by 30 bitmap with the argument 8 under native graphics, so pixels are
 * really drawn, and checks the size and corner transparency.
 */
package com.selnevio.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedBitmapTransformTest {
    @Test
    public void roundsTheCornersAndKeepsTheSize() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // The 100 by 100 target passed here does not change the output size.
        Bitmap result = new RoundedBitmapTransform(RuntimeEnvironment.getApplication(), 8)
                .transform(new BitmapPoolAdapter(), source, 100, 100);

        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        assertEquals(0, Color.alpha(result.getPixel(39, 29)));
        // The middle of the top edge stays red, so only the corners lose pixels.
        assertEquals(Color.RED, result.getPixel(20, 0));
        assertEquals(Color.RED, result.getPixel(20, 15));
    }
}
