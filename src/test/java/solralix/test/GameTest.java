package solralix.test;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs of ../shared/JOBS.md, run as the player meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    /** The game keeps its state in static fields that outlive a launch: each test starts anew. */
    @Before
    public void freshProcess() {
        Draw.birds = 0;
        Draw.wolken = 0;
        Draw.bird.clear();
        Draw.birdsp.clear();
        Draw.wolke.clear();
        Draw.wolkespeed.clear();
        Draw.ani = Draw.ani2 = Draw.ffix = false;
        Draw.f = 0;
        Draw.r = 0;
        Test.Mani = Test.pause = Test.save = Test.viback = false;
        Test.scrore = 0;
        Test.m = new DisplayMetrics();
    }

    @org.junit.Test
    public void launchOpensTheMenu() throws Exception {
        Screen screen = new Screen(Launcher.launch());
        screen.frames(2);

        assertEquals(View.VISIBLE, Test.but1.getVisibility());
        assertEquals(View.VISIBLE, Test.but2.getVisibility());
        assertEquals(View.INVISIBLE, Test.pauseb.getVisibility());
        assertEquals(View.INVISIBLE, Test.imag1.getVisibility());
        assertFalse(Test.Mani);
        assertEquals(0, Test.hig);
        // No cloud reaches the bottom rows: there the menu's sky shows.
        assertEquals(Color.rgb(150, 200, 255), screen.frame.getPixel(0, screen.frame.getHeight() - 1));
    }

    @org.junit.Test
    public void launchPlacesBirdsAndCloudsPastTheRightEdge() throws Exception {
        Launcher.launch();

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
}
