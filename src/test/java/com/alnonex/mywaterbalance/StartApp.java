/*
 * Launches the app in Robolectric and saves a PNG of each screen it shows. MainActivity is built
 * first. The first activity it starts is handed to a new StartActivity, which is captured. Tapping
 * StartActivity's dismiss view starts another activity, and that intent goes to a fresh
 * MainActivity, which is captured too. screen() runs pending main-looper work, draws the window's
 * decor view into a bitmap and writes it under target/screens.
 */
package com.alnonex.mywaterbalance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does, and writes a PNG of each
 * screen shown to target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started activities without launching them, so the test pops the
        // recorded intent and builds the next activity itself.
        Intent intro = shadowOf(main).getNextStartedActivity();
        Activity start = Robolectric.buildActivity(StartActivity.class, intro).setup().get();
        screen(start, "1-intro");
        start.findViewById(R.id.ivStartDismiss).performClick();
        Intent back = shadowOf(start).getNextStartedActivity();
        screen(Robolectric.buildActivity(MainActivity.class, back).setup().get(), "2-main");
    }

    private static void screen(Activity activity, String name) throws Exception {
        // Pending posted work must run first, or the decor may not be laid out yet and have zero
        // size, which makes createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // With the qualifiers above (360dp at xhdpi, density 2), the decor is 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored, so a directory that already exists is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name + ".png").getAbsolutePath());
    }
}
