package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): does the host's part, starts SplashActivity, lets it run until it starts
 * MainActivity, starts MainActivity with that intent and writes a PNG of each screen under
 * target/screens/. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        SplashActivity splash = Host.start(SplashActivity.class, null);
        Host.idle();
        Host.screenshot(splash, "splash");
        Intent intent = Host.waitForStartedActivity(splash, 20000);
        assertNotNull("the splash screen did not open the main screen", intent);
        Host.screenshot(splash, "splash-loaded");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Host.start(MainActivity.class, intent);
        Host.idle();
        Host.screenshot(main, "main");
    }
}
