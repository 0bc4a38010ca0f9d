package ads;

import android.content.Context;

import app.ui.Clock;
import preferences.AppPreferences;

/**
 * The full-screen ad's timing and the launch count, kept in AppPreferences.
 */
public abstract class LoadScreen {

    /**
     * True when a full-screen ad may be shown: none was shown within timeoutMs, or force is set.
     */
    public static boolean canShow(Context context, boolean force, long timeoutMs) {
        long shownTime = new AppPreferences(context).getLong(AppPreferences.KEY_LOAD_SCREEN_TIME);
        return force || Clock.now() - shownTime > timeoutMs;
    }

    public static void markShown(Context context) {
        new AppPreferences(context).putLong(AppPreferences.KEY_LOAD_SCREEN_TIME, Clock.now());
    }

    public static void setLaunchCount(Context context, int count) {
        new AppPreferences(context).putInt(AppPreferences.KEY_LAUNCH_COUNT, count);
    }
}
