package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wall clock time in milliseconds and its formatting with SimpleDateFormat patterns.
 */
public abstract class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatNow(String pattern) {
        return format(now(), pattern);
    }
}
