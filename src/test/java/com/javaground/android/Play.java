package com.javaground.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start example: plays the host's part for the program (Android, here Robolectric). It starts
 * AndroidBridgeActivity, hands it a surface whose canvas it keeps as the screen, and feeds the
 * lines of a script (-Dplay.script=FILE) to the activity's touch and key handlers:
 * wait MS, tap X Y, drag X1 Y1 X2 Y2, key CODE, pause, resume, restart, shot NAME.
 * Robolectric's MediaPlayer is its shadow; it is told to accept any media.
 *
 * Run: mvn -q test -Dtest=Play [-Dplay.script=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    public ActivityController<AndroidBridgeActivity> controller;
    public AndroidBridgeActivity activity;
    public Bitmap screen;

    @Test
    public void play() throws Exception {
        start();
        String script = System.getProperty("play.script");
        // With no script it waits 8 seconds and saves one frame named "last".
        List<String> lines = script == null ? List.of("wait 8000", "shot last") : Files.readAllLines(new File(script).toPath());
        for (String line : lines) {
            run(line.trim());
        }
        System.out.println("activity finished: " + activity.isFinishing());
    }

    /** Starts the activity and gives it a surface of the view's size. */
    public void start() {
        // Every media source is reported playable with a 400 ms duration and no preparation delay,
        // so loading sounds never fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        controller = Robolectric.buildActivity(AndroidBridgeActivity.class).setup();
        activity = controller.get();
        // Idling the main looper lets posted layout run before the decor size is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The surface matches the decor view, whose size follows the @Config qualifiers.
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ScreenHolder();
        // There is no real surface, so the callbacks are called directly. The nonzero size in
        // surfaceChanged also sends showNotify.
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 0, width, height);
    }

    /** Runs one script line. */
    public void run(String line) throws Exception {
        // Tokens split on runs of whitespace. A blank line or an unknown command does nothing, and
        // a missing argument throws.
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "wait": waitFor(Integer.parseInt(w[1])); break;
            // The press is held 150 ms, then 300 ms are left for the game to react.
            case "tap": touch(MotionEvent.ACTION_DOWN, w[1], w[2]); waitFor(150); touch(MotionEvent.ACTION_UP, w[1], w[2]); waitFor(300); break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                // Eight moves, 60 ms apart. Step 8 lands exactly on the end point.
                for (int i = 1; i <= 8; i++) {
                    waitFor(60);
                    touch(MotionEvent.ACTION_MOVE, between(w[1], w[3], i), between(w[2], w[4], i));
                }
                touch(MotionEvent.ACTION_UP, w[3], w[4]);
                waitFor(300);
                break;
            case "key": key(KeyEvent.ACTION_DOWN, w[1]); waitFor(150); key(KeyEvent.ACTION_UP, w[1]); waitFor(300); break;
            case "pause": controller.pause(); waitFor(300); break;
            case "resume": controller.resume(); waitFor(300); break;
            // start() builds a new activity, replacing controller, activity and screen.
            case "restart": controller.pause().stop().destroy(); waitFor(500); start(); break;
            case "shot": shot(w[1]); break;
            default: break;
        }
    }

    private static String between(String from, String to, int step) {
        int a = Integer.parseInt(from), b = Integer.parseInt(to);
        // The multiply comes before the integer division: 100 to 220 at step 3 gives 100 + 120 * 3
        // / 8 = 145.
        return String.valueOf(a + (b - a) * step / 8);
    }

    private void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        activity.dispatchTouchEvent(event);
        // Recycled after dispatch, so nothing may keep the event.
        event.recycle();
    }

    private void key(int action, String code) {
        activity.dispatchKeyEvent(new KeyEvent(action, Integer.parseInt(code)));
    }

    /** Lets the game thread run for the given time while the main looper keeps going. */
    public void waitFor(int millis) throws InterruptedException {
        // Wall-clock time lets the game thread run in real time, while the main looper is idled
        // every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Saves the screen as target/frames/NAME.png. */
    public void shot(String name) throws Exception {
        File file = new File("target/frames/" + name + ".png");
        file.getParentFile().mkdirs();
        // The PNG is written from a snapshot, not from the bitmap the game keeps drawing into.
        Bitmap copy = screen.copy(Bitmap.Config.ARGB_8888, false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The surface holder: its canvas draws into the screen bitmap. */
    private class ScreenHolder implements SurfaceHolder {
        /**
         * Every lock returns this one canvas over the screen bitmap, and the dirty rectangle is
         * ignored. Posting does nothing because drawing already went into the bitmap.
         */
        private final Canvas canvas = new Canvas(screen);

        public Canvas lockCanvas() {
            return canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        public void unlockCanvasAndPost(Canvas c) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Surface getSurface() {
            return null;
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }
    }
}
