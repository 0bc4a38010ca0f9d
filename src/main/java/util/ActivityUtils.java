/*
 * Null-tolerant activity state checks: a null activity counts as both finishing and destroyed.
 */
package util;

import android.app.Activity;

public abstract class ActivityUtils {

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }
}
