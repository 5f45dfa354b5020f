package br.com.belvizo.balboa.addons.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringViewTest {

    /** A stroke paints the canvas's pixels along it in the colour; a bigger brush paints more of them. */
    @Test
    public void strokeChangesPixels() {
        int[] painted = new int[2];
        for (int i = 0; i < 2; i++) {
            ColoringView view = new ColoringView(RuntimeEnvironment.getApplication(), null);
            view.layout(0, 0, 200, 200);
            view.setColor("#FF0000");
            view.setBrushSize(i == 0 ? 10f : 40f);
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int k = 0; k < 3; k++) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], 40 + 60 * k, 100, 0));

            Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            assertEquals(0, b.getPixel(100, 10));
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) if (b.getPixel(x, y) == Color.RED) painted[i]++;
        }
        assertTrue(painted[0] > 600 && painted[1] > 3 * painted[0]);
    }
}
