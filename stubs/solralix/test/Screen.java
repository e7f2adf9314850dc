package solralix.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's screen. Robolectric draws no frames, so each frame this idles the main
 * looper 16 ms, as long in real time, and draws the activity's window (its decor view) into a
 * screen-sized bitmap, which it can save as PNG.
 */
public class Screen {
    final Activity activity;
    final Bitmap frame;

    public Screen(Activity activity) {
        this.activity = activity;
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        frame = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
    }

    public void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    public void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
