package com.garvenor.Utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Checks whether the app can show notifications or not.
 *
 * This is useful when wanting to inform the user that
 * they can tweak settings to achieve a better experience.
 *
 * */
public class NotificationStatusChecker {

    private Context context;

    public NotificationStatusChecker(Context context) {
        this.context = context;
    }

    /**
     * Static so callers holding only a Context can ask; the instance method below just forwards
     * its stored context here.
     */
    public static boolean areNotificationsEnabledFromContext(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public boolean areNotificationsEnabled() {
        return areNotificationsEnabledFromContext(this.context);
    }
}
