/*
 * One bitmap sized from the display metrics is redrawn in place each frame, so save writes only
 * the latest frame; touch sends down and up 50 ms apart, then drains the looper.
 */
package solralix.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's screen. Robolectric draws no frames, so each frame this idles the main
 * looper 16 ms, as long in real time, and draws the activity's window (its decor view) into a
 * screen-sized bitmap, which it can save as PNG. A touch goes to the window, as the touchscreen
 * sends it.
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

    /** A finger pressing and lifting at (x, y) of the window. */
    public void touch(float x, float y) {
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
