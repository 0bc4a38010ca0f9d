/*
 * Keeps the chosen theme in a static field that every activity shares; setThemeAndRestart records
 * it and relaunches the activity, and applyTheme maps it to a style.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import eu.valriza.education.nationalanthems.R;

public abstract class ThemeHelper {

    private static int currentTheme;

    public static void setThemeAndRestart(Activity activity, int theme) {
        currentTheme = theme;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    public static int getCurrentTheme() {
        return currentTheme;
    }

    public static void applyTheme(Activity activity) {
        // The field starts at 0 in each new process, so 0 is treated as theme 2.
        if (currentTheme == 0) currentTheme = 2;
        activity.setTheme(currentTheme != 2 ? R.style.FullscreenTheme : R.style.AppTheme_NoActionBar);
    }

}
