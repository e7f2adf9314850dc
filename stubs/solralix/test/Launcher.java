/*
 * Resolves the manifest's launch intent to an activity class and runs it through Robolectric
 * setup; start draws 180 frames and saves the last one.
 */
package solralix.test;

import android.content.Intent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the phone's launcher, and the game's start: `mvn test -Dtest=Launcher` opens the
 * activity that the manifest launches on a 1080x1920 phone, runs three seconds of frames and
 * saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** Starts the manifest's launcher activity, as a tap on the game's icon does. */
    public static Test launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("solralix.test");
        Class<? extends Test> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Test.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @org.junit.Test
    public void start() throws Exception {
        Screen screen = new Screen(launch());
        screen.frames(180);
        screen.save("target/screen.png");
    }
}
