package compat;

import android.app.NotificationChannel;

public abstract class ChannelFactory {

    /** Notification channels exist from Android O; callers check the version first. */
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
