package eu.valriza.education.nationalanthems;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test that begins on the main screen, as the splash screen leaves it, and ends it again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenCase {

    protected MainActivity main;

    @Before
    public void startMain() {
        main = Host.startMain();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }
}
