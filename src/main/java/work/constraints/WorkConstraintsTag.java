/*
 * Holds one log tag for constraint tracking, built once with the logger's prefix.
 */
package work.constraints;

import logging.WorkLogger;

public abstract class WorkConstraintsTag {
    private static final String TAG;

    static {
        String tag = WorkLogger.tagWithPrefix("WorkConstraintsTracker");
        TAG = tag;
    }

    public static final String getTag() {
        return TAG;
    }
}
