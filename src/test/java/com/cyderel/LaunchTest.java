/*
 * Renders each app's first screen with Robolectric's native graphics and writes it as a PNG. save
 * runs pending main-looper work, draws the window's decor view onto a bitmap of the window's size
 * (over a given surface bitmap, if any) and checks that the file is not empty. The game test hands
 * StartView a bitmap-backed holder and drives its surface callbacks by hand.
 */
package com.cyderel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts each program's launcher activity and saves what its window draws as target/<program>.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    private static void save(Activity activity, String program, Bitmap under) throws IOException {
        // Runs what is queued on the main looper first, so work posted to it is done before the
        // window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        if (under != null) { // the surface shows through the window, whose background it replaces
            canvas.drawBitmap(under, 0, 0, null);
            // This is cleared before window.draw; otherwise the decor view would paint its
            // background over the surface bitmap just drawn.
            activity.getWindow().setBackgroundDrawable(null);
        }
        window.draw(canvas);
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target", program + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void game() throws Exception {
        Start start = Robolectric.setupActivity(Start.class);
        // Robolectric gives the title's SurfaceView no surface: its first frame is drawn on a
        // bitmap, under the window, as a device composes it.
        View window = start.getWindow().getDecorView();
        GameTest.BitmapHolder surface = new GameTest.BitmapHolder(window.getWidth(), window.getHeight());
        Field holder = StartView.class.getDeclaredField("holder");
        holder.setAccessible(true);
        // Reflection replaces the private holder field, so StartView draws into the bitmap rather
        // than onto a real surface.
        holder.set(start.sv, surface);
        start.sv.surfaceChanged(surface, 0, window.getWidth(), window.getHeight());
        start.sv.surfaceCreated(surface);
        // Gives the view 200 ms to draw on the holder before surfaceDestroyed; only what is drawn
        // by then gets saved.
        Thread.sleep(200);
        start.sv.surfaceDestroyed(surface);
        // An immutable copy is saved, a snapshot taken after the surface was destroyed.
        save(start, "game", surface.bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Test
    public void messenger() throws IOException {
        save(Robolectric.setupActivity(LoginActivity.class), "messenger", null);
    }
}
