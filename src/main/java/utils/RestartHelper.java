package utils;

import android.content.Context;

import preferences.AppPreferences;

public abstract class RestartHelper {

    /** Records how the app was last restarted (2: restarted by itself, for a new setting). */
    public static void setRestartMode(Context context, int mode) {
        new AppPreferences(context).putInt(AppPreferences.KEY_RESTART_MODE, mode);
    }
}
