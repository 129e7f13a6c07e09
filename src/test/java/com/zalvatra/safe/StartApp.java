/*
 * Runs the app from its launcher intent under Robolectric with native graphics, printing the texts
 * of each screen it reaches and saving a PNG of the last one. The static block starts SafeServer
 * on port 8086 with the seed file and points safe.server at it, unless that property is already
 * set. run then follows every explicit activity start, building each started screen from its
 * intent, until 3 seconds pass with no new start or 10 seconds pass in all.
 */
package com.zalvatra.safe;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.server.SafeServer;

/** The README's start command: the app from its launcher against the stand-in server (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static {
        // A preset property means another server is used and none is started here; the block runs
        // once, when the class is loaded.
        if (System.getProperty("safe.server") == null) {
            try {
                SafeServer.start(8086, "stubs/server/seed.json");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("safe.server", "http://127.0.0.1:8086/");
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("server: " + System.getProperty("safe.server"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = start(launch);
        long end = System.currentTimeMillis() + 10000;
        long quietUntil = System.currentTimeMillis() + 3000;
        // The loop stops at the earlier of the 10-second limit and the end of the current 3-second
        // quiet window.
        while (System.currentTimeMillis() < Math.min(end, quietUntil)) {
            Thread.sleep(10);
            // Idling the main looper every 10 ms lets posted work and delayed screen starts run.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            // Intents without a component, such as implicit actions, are not followed.
            if (next != null && next.getComponent() != null) {
                show(current);
                current = start(next);
                // Each new screen gets a fresh 3-second quiet window.
                quietUntil = System.currentTimeMillis() + 3000;
            }
        }
        show(current);
        View decor = current.getWindow().getDecorView();
        // Any Throwable is caught so that a failed capture only prints a line; createBitmap throws
        // IllegalArgumentException when the decor view has zero width or height, and the file
        // write needs an existing target directory.
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/last-screen.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("picture: target/last-screen.png");
        } catch (Throwable e) {
            System.out.println("no picture: " + e);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-> " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void show(Activity a) {
        System.out.println("screen " + a.getClass().getSimpleName() + ": " + Backend.texts(a.getWindow().getDecorView()));
    }
}
