package br.com.belvizo.turmadagalinha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.belvizo.balboa.fragments.ShopSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: Robolectric creates the Application and the launcher activity as a phone would (landscape phone),
 * with the store's billing stand-in bound as the phone's store would, and the first screen is written to
 * target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartExampleTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        // Binds the store with no products.
        ShopSupport.bindStore();

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Lets posted work finish so the first screen is fully built before drawing.
            shadowOf(controller.get().getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            // The decor view's size comes from the landscape qualifiers; NATIVE graphics mode is
            // what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (OutputStream out = new FileOutputStream("target/first-screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        }
    }
}
