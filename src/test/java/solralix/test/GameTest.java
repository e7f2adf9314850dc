/*
 * Drives the game under Robolectric, starting it through its launch intent and stepping it with a
 * Screen that draws frames and forwards touches. The tests then check the static fields on Test,
 * Draw and Time and the pixels of the drawn frame. A @Before hook stops every timer thread by
 * reflection and resets those statics, because they outlive each activity. The helpers build on
 * each other: start launches and taps Start, and pause builds on start. await polls for changes
 * made by timer threads, which run outside the main looper that Screen steps.
 */
package solralix.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The jobs of ../shared/JOBS.md, run as the player meets them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    /**
     * Exact ARGB value of the sky: skyShows scans for it and launchOpensTheMenu reads it in the
     * bottom row, so a tint or dim that shifts any channel makes those checks fail.
     */
    static final int SKY = Color.rgb(150, 200, 255);
    /**
     * menuShows compares one pixel exactly against this value, so anti-aliasing or a dim at that
     * point reads as the menu not showing.
     */
    static final int BUTTON = Color.rgb(196, 169, 0);

    /**
     * The game keeps its state in static fields, and its timers stop only when its activity is
     * destroyed, so each test starts as a new process would: earlier launches' timers end and the
     * fields are set anew.
     */
    @Before
    public void freshProcess() throws Exception {
        // java.util.TimerThread waits on its queue while the queue is empty and
        // newTasksMayBeScheduled is true. Setting the flag false and clearing the queue under the
        // queue's lock, then notifying, makes its loop exit, as Timer.cancel does.
        for (Thread thread : timers()) {
            Field queue = thread.getClass().getDeclaredField("queue");
            Field more = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
            queue.setAccessible(true);
            more.setAccessible(true);
            Object tasks = queue.get(thread);
            Method clear = tasks.getClass().getDeclaredMethod("clear");
            clear.setAccessible(true);
            synchronized (tasks) {
                more.setBoolean(thread, false);
                clear.invoke(tasks);
                tasks.notify();
            }
            // Waits at most a second per thread; a thread still alive after that is left running
            // and the test goes on.
            thread.join(1000);
        }
        // Zero counts and empty maps, as a new process would hold, so the five birds and clouds
        // that the launch tests count start from nothing.
        Draw.birds = 0;
        Draw.wolken = 0;
        Draw.bird.clear();
        Draw.birdspeed.clear();
        Draw.wolke.clear();
        Draw.wolkespeed.clear();
        Draw.ani = Draw.crash = Draw.ffix = false;
        Draw.tumble = 0;
        Draw.angle = 0;
        Test.playing = Test.pause = Test.save = Test.menuBack = false;
        Test.score = 0;
        // A new DisplayMetrics has every size at zero.
        Test.m = new DisplayMetrics();
    }

    /** The threads of the timers that are running. */
    static List<Thread> timers() {
        // Matched by class name because TimerThread is package-private in java.util; the list is a
        // snapshot of the threads alive at the moment of the call.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().equals("java.util.TimerThread"))
                .collect(Collectors.toList());
    }

    /** Waits up to ten seconds for the timers to bring the condition about. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails on the 2000th check, so about ten seconds plus the time the
        // condition itself takes; a condition that is already true returns without sleeping.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            Thread.sleep(5);
        }
    }

    /** The middle of a control, in the window. */
    static int[] middle(View control) {
        // getLocationInWindow gives the top-left corner, and the integer halves round down: a
        // 101-pixel-wide control at x 20 gives 20 + 50 = 70.
        int[] at = new int[2];
        control.getLocationInWindow(at);
        return new int[]{at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2};
    }

    static void tap(Screen screen, View control) {
        int[] at = middle(control);
        // The decor view receives these coordinates, so they must be window coordinates, as middle
        // gives.
        screen.touch(at[0], at[1]);
    }

    /** The menu paints its Start control over button2, whose middle no word covers. */
    static boolean menuShows(Screen screen) {
        int[] at = middle(Test.startb);
        return screen.frame.getPixel(at[0], at[1]) == BUTTON;
    }

    static boolean skyShows(Screen screen) {
        // Copies the whole frame with a stride equal to its width (2,073,600 ints at 1080x1920)
        // and passes if even one pixel equals SKY.
        int[] pixels = new int[screen.frame.getWidth() * screen.frame.getHeight()];
        screen.frame.getPixels(pixels, 0, screen.frame.getWidth(), 0, 0, screen.frame.getWidth(), screen.frame.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == SKY);
    }

    /** Launches the game and taps Start; the transition frame has passed, no bird in the plane's way. */
    static Screen start() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        tap(screen, Test.startb);
        // Each of the Draw.birds entries of Time.y is set to -1000 right after the tap; a test
        // that needs a collision sets entry 0 again itself.
        for (int i = 0; i < Draw.birds; i++) {
            Time.y[i] = -1000;
        }
        // One frame covers the transition, which startSendsTheBirdsOffAndPlays shows takes exactly
        // one frame.
        screen.frames(1);
        return screen;
    }

    static Screen pause() throws Exception {
        Screen screen = start();
        tap(screen, Test.pauseb);
        // Three frames, so the bitmap already shows the paused state when the caller reads it.
        screen.frames(3);
        return screen;
    }

    @org.junit.Test
    public void launchOpensTheMenu() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        // A new Screen's bitmap stays blank until frames draws into it, so pixel checks need at
        // least one frame.
        screen.frames(2);

        assertEquals(View.VISIBLE, Test.startb.getVisibility());
        assertEquals(View.VISIBLE, Test.exitb.getVisibility());
        assertEquals(View.INVISIBLE, Test.pauseb.getVisibility());
        assertEquals(View.INVISIBLE, Test.player.getVisibility());
        assertFalse(Test.playing);
        assertEquals(0, Test.highScore);
        assertTrue(menuShows(screen));
        // No cloud reaches the bottom rows: there the menu's sky shows.
        assertEquals(SKY, screen.frame.getPixel(0, screen.frame.getHeight() - 1));
    }

    @org.junit.Test
    public void launchPlacesBirdsAndCloudsPastTheRightEdge() throws Exception {
        Launcher.launch();

        // On the 1080-pixel-wide screen this is 1180; clouds must start at a height from -300 to
        // 1920 - 300 = 1620.
        int right = Test.m.widthPixels + 100;
        assertEquals(5, Draw.bird.size());
        assertEquals(5, Draw.wolke.size());
        for (int[] bird : Draw.bird.values()) {
            assertEquals(right, bird[0]);
        }
        for (int[] cloud : Draw.wolke.values()) {
            assertEquals(right, cloud[0]);
            assertTrue(cloud[1] >= -300 && cloud[1] <= Test.m.heightPixels - 300);
        }
    }

    @org.junit.Test
    public void aRecreatedGameKeepsOneFlockAndEndsTheOldTimers() throws Exception {
        // setup runs the activity to resumed, and the timer list is taken before recreate so it
        // holds only the first instance's threads.
        ActivityController<Test> game = Robolectric.buildActivity(Test.class).setup();
        List<Thread> timers = timers();

        game.recreate(); // as a rotation does
        assertEquals(5, Draw.birds);
        assertEquals(5, Draw.wolken);
        // recreate destroys the old activity, so each of its timer threads must have ended within
        // a second.
        for (Thread thread : timers) {
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    @org.junit.Test
    public void highScoreIsReadAtLaunchRaisedByTheMenuAndSaved() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; the file goes to the app's files directory, and the
        // launch must read it as 42.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("saves.txt", 0)) {
            out.write("42\n".getBytes());
        }
        Test game = Launcher.launch();
        Screen screen = new Screen(game);
        assertEquals(42, Test.highScore);

        // One menu frame raises highScore to score and sets save, but the file may not be written
        // when the frame returns, so await polls game.read(null) for text in the same format as
        // written above.
        Test.score = 50; // as a round that ended with 50 points leaves it
        screen.frames(1);
        assertEquals(50, Test.highScore);
        assertTrue(Test.save);
        await(() -> game.read(null).equals("50\n"));

        // freshProcess stops the timers and resets statics but leaves the app's files in place, so
        // saves.txt still holds 50 for the second launch.
        freshProcess();
        Launcher.launch();
        assertEquals(50, Test.highScore);
    }

    @org.junit.Test
    public void startSendsTheBirdsOffAndPlays() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        // Birds at x 0 in both Draw.bird and Time.x, and a score of 5, so the checks after the tap
        // can show that Start moved the birds past the width and zeroed the score.
        for (int i = 0; i < Draw.birds; i++) {
            Draw.bird.put(i, new int[]{0, 0});
            Time.x[i] = 0;
        }
        Test.score = 5;

        tap(screen, Test.startb);
        // Start sets playing before ani, so the birds' timer may take one step in between.
        for (int i = 0; i < Draw.birds; i++) {
            assertTrue(Draw.bird.get(i)[0] > Test.m.widthPixels);
            assertTrue(Time.x[i] > Test.m.widthPixels);
        }
        assertEquals(0, Test.score);
        assertTrue(Test.playing);
        assertEquals(View.INVISIBLE, Test.startb.getVisibility());
        assertEquals(View.INVISIBLE, Test.exitb.getVisibility());
        assertEquals(View.VISIBLE, Test.pauseb.getVisibility());
        assertEquals(View.VISIBLE, Test.player.getVisibility());

        screen.frames(1); // the transition: the menu's sky without the plane
        assertFalse(Draw.ani);
        assertTrue(menuShows(screen));
        // On the second frame Start's pixel is no longer BUTTON and some SKY pixel is drawn.
        screen.frames(1);
        assertFalse(menuShows(screen));
        assertTrue(skyShows(screen));
    }

    @org.junit.Test
    public void aTouchSetsTheHeightThePlaneFliesTo() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        // touchY takes the touch at once, while Test.y only reaches it over timer steps, so await
        // allows one pixel of slack; moving to 300 and then 1000 tests both directions.
        screen.touch(50, 300);

        assertEquals(300, Test.touchY, 0);
        await(() -> Math.abs(Test.y - 300) <= 1);
        screen.touch(50, 1000);
        await(() -> Math.abs(Test.y - 1000) <= 1);
    }

    @org.junit.Test
    public void aBirdPastTheLeftEdgeScoresAndComesBack() throws Exception {
        start();

        await(() -> Test.score >= 1);
        int back = 0;
        // start parked every Time.y entry at -1000, so the first entry that differs is the bird
        // that came back after scoring; it must reappear right of mid-screen (x above 540) at a
        // height of at least -100.
        while (Time.y[back] == -1000) {
            back++;
        }
        assertTrue(Time.x[back] > Test.m.widthPixels / 2);
        assertTrue(Time.y[back] >= -100);
    }

    @org.junit.Test
    public void aBirdOnThePlaneEndsTheRoundAfterTheTumble() throws Exception {
        Screen screen = start();
        // Bird 0 placed on Test.x and Test.y, truncated to int, so the timers register a hit
        // without waiting for a bird to arrive.
        Time.x[0] = (int) Test.x;
        Time.y[0] = (int) Test.y;

        await(() -> Draw.crash);
        assertFalse(Test.playing);
        assertTrue(Test.menuBack);
        // Counts frames while crash stays set: the tumble takes exactly 61 frames, and the menu
        // controls stay visible for all of them.
        int frames = 0;
        while (Draw.crash) {
            screen.frames(1);
            frames++;
            assertEquals(View.VISIBLE, Test.startb.getVisibility());
            assertEquals(View.VISIBLE, Test.exitb.getVisibility());
            assertEquals(View.INVISIBLE, Test.pauseb.getVisibility());
        }
        assertEquals(61, frames);
        // After the tumble every bird is back at width + 100 (1180) in both Draw.bird and Time.x.
        for (int i = 0; i < Draw.birds; i++) {
            assertEquals(Test.m.widthPixels + 100, Draw.bird.get(i)[0]);
            assertEquals(Test.m.widthPixels + 100, Time.x[i]);
        }
        screen.frames(1);
        assertTrue(menuShows(screen));
    }

    @org.junit.Test
    public void pauseStopsEverythingAndDims() throws Exception {
        Screen screen = start();
        // The sky must show while playing, so that its absence after the pause proves the dim.
        screen.frames(1);
        assertTrue(skyShows(screen));

        tap(screen, Test.pauseb);
        assertTrue(Test.pause);
        assertEquals(View.VISIBLE, Test.startb.getVisibility());
        assertEquals(View.VISIBLE, Test.exitb.getVisibility());
        screen.frames(3);
        // Snapshots of bird and cloud positions, Test.y and the Test.plane object. After a touch
        // and 20 more frames, equal values show that timers and touches do nothing while paused,
        // and assertSame shows the sprite was never swapped.
        int[][] birds = Draw.bird.values().toArray(new int[0][]);
        int[][] clouds = Draw.wolke.values().toArray(new int[0][]);
        float y = Test.y;
        Bitmap plane = Test.plane;
        screen.touch(50, 300);
        screen.frames(20);

        assertTrue(Arrays.deepEquals(birds, Draw.bird.values().toArray(new int[0][])));
        assertTrue(Arrays.deepEquals(clouds, Draw.wolke.values().toArray(new int[0][])));
        assertEquals(y, Test.y, 0);
        assertSame(plane, Test.plane);
        assertFalse(skyShows(screen));
        tap(screen, Test.pauseb); // does nothing while paused
        assertTrue(Test.pause);
    }

    @org.junit.Test
    public void resumeGoesOnWhereTheRoundStopped() throws Exception {
        Screen screen = pause();
        // A score changed during the pause must survive resume, whereas Start from the menu zeroes
        // it; bird 0's x is kept so await can see the birds move again.
        Test.score = 3;
        int x = Draw.bird.get(0)[0];

        tap(screen, Test.startb);
        assertFalse(Test.pause);
        assertTrue(Test.playing);
        assertEquals(3, Test.score);
        assertEquals(View.INVISIBLE, Test.startb.getVisibility());
        assertEquals(View.INVISIBLE, Test.exitb.getVisibility());
        await(() -> Draw.bird.get(0)[0] != x);
    }

    @org.junit.Test
    public void mainMenuEndsTheRound() throws Exception {
        Screen screen = pause();

        // While paused, exitb returns to the menu: both flags clear and one frame later the Start
        // pixel shows.
        tap(screen, Test.exitb);
        assertFalse(Test.pause);
        assertFalse(Test.playing);
        assertEquals(View.VISIBLE, Test.startb.getVisibility());
        assertEquals(View.VISIBLE, Test.exitb.getVisibility());
        assertEquals(View.INVISIBLE, Test.pauseb.getVisibility());
        assertEquals(View.INVISIBLE, Test.player.getVisibility());
        screen.frames(1);
        assertTrue(menuShows(screen));
    }

    @org.junit.Test
    public void exitEndsTheProgram() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        int[] status = {-1};
        // checkExit records the code and throws, so System.exit cannot end the JVM; the empty
        // checkPermission refuses nothing else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        // The exception comes back through tap; fail is reached only if exit was never called, and
        // finally removes the manager so later tests run without it.
        try {
            tap(screen, Test.exitb);
            fail("the program went on");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // status starts at -1, so a 0 here proves exit was called with code 0.
        assertEquals(0, status[0]);
    }

    static int colour(Bitmap sprite) {
        // A single pixel a quarter across and halfway down tells sprite frames apart, so two
        // frames equal at that point count as one.
        return sprite.getPixel(sprite.getWidth() / 4, sprite.getHeight() / 2);
    }

    static Set<Integer> colours(int... drawables) {
        Set<Integer> colours = new HashSet<>();
        for (int drawable : drawables) {
            // Decodes each drawable anew and takes the same sample, giving the set of colours the
            // live sprites must match.
            colours.add(colour(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable)));
        }
        return colours;
    }

    @org.junit.Test
    public void spritesCycleAndCloudsDrift() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        Set<Integer> planes = new HashSet<>();
        Set<Integer> birds = new HashSet<>();
        // Samples every 10 ms for up to 300 rounds, or until four distinct colours appear for each
        // sprite; the sets must then equal the plane frames 0 to 3 and the bird frames 0, 1, 2 and
        // 5 exactly.
        for (int i = 0; i < 300 && (planes.size() < 4 || birds.size() < 4); i++) {
            planes.add(colour(Test.plane));
            birds.add(colour(Test.bird));
            Thread.sleep(10);
        }
        assertEquals(colours(R.drawable.pl_0, R.drawable.pl_1, R.drawable.pl_2, R.drawable.pl_3), planes);
        assertEquals(colours(R.drawable.bird_0, R.drawable.bird_1, R.drawable.bird_2, R.drawable.bird_5), birds);

        // A cloud placed at x -301 must be back at width + 100 after one frame, while cloud 1 must
        // move left by exactly its wolkespeed entry in that same frame.
        Draw.wolke.put(0, new int[]{-301, 10});
        int x = Draw.wolke.get(1)[0];
        screen.frames(1);
        assertEquals(Test.m.widthPixels + 100, Draw.wolke.get(0)[0]);
        assertEquals(x - Draw.wolkespeed.get(1), Draw.wolke.get(1)[0]);
    }
}
