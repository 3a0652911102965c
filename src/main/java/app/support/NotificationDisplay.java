/*
 * Posts a system notification for a NotificationPayload, or parks it while the SDK has
 * notifications switched off. show passes each payload through gates in order: null payload, same
 * id as last time, the SDK switch, null context, then the notification permission on API 33 and
 * above. Tapping the result opens NotificationOpenedActivity with the id, title, body and a JSON
 * action as intent extras.
 */
package app.support;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elmeren.sdk.android.NotificationOpenedActivity;
import com.elmeren.sdk.android.ElmerenSdk;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationDisplay {
    public static final String CHANNEL_ID = "elmeren_support";
    public static final AtomicReference<String> pendingId = new AtomicReference<>();
    /**
     * Only the latest parked payload is kept; each new one replaces it.
     */
    public static final AtomicReference<NotificationPayload> pendingNotification = new AtomicReference<>();
    public static final AtomicReference lastNotificationId = new AtomicReference<>();

    public static void show(Context context, NotificationPayload payload) {
        if (payload == null) {
            ElmerenSdk.logWarning("Notification is null, cannot handle notification");
            return;
        }

        // The id is stored before the other gates, so a payload that is later parked or dropped
        // still blocks a redelivery of the same id. Only the previous id is compared, so A, B, A
        // shows A twice. Because the reference starts null, a first payload with a null id counts
        // as a duplicate.
        String prevId = pendingId.getAndSet(payload.id);

        if (Objects.equals(prevId, payload.id)) {
            ElmerenSdk.logDebug("Duplicate notification received, skipping");
            return;
        }

        if (!ElmerenSdk.notificationsEnabled) {
            ElmerenSdk.logInfo("Notifications are disabled, adding notification to pending notifications");
            pendingNotification.set(payload);
            return;
        }

        if (context == null) {
            ElmerenSdk.logWarning("Context is null, cannot show notification");
            return;
        }

        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ElmerenSdk.logWarning("Notification permission not granted, cannot show notification");
            return;
        }

        Intent intent = new Intent(context, NotificationOpenedActivity.class);
        intent.setAction("com.elmeren.sdk.android.OPEN_NOTIFICATION");
        intent.putExtra("id", payload.id);
        intent.putExtra("source", "elmeren");
        intent.putExtra("title", payload.title);
        intent.putExtra("body", payload.body);

        NotificationAction action = payload.action;
        // A notification without an action is shown with no action extra.
        String actionJson = null;
        // A null path makes JSONObject.put remove the key, leaving only the type.
        if (action != null) try {
            JSONObject json = new JSONObject();
            json.put("type", "OPEN_PAGE");
            json.put("path", action.path);
            actionJson = json.toString();
        } catch (JSONException e) {
            ElmerenSdk.logWarning("Failed to serialize OpenPageNotificationAction: " + e.getMessage());
            actionJson = null;
        }
        intent.putExtra("action", actionJson);

        // The cast keeps the low 32 bits of the clock, so ids wrap and may be negative. The same
        // number is the PendingIntent request code, so each notification gets its own intent and
        // FLAG_UPDATE_CURRENT does not rewrite another's extras; two calls in one millisecond
        // share both.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        Notification.Builder b;

        if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder temp = new Notification.Builder(context, CHANNEL_ID);
            // No TTL means 10 seconds; 1000L keeps the product in long, so 30 gives 30000 ms.
            int ttlSeconds = payload.ttlSeconds != null ? payload.ttlSeconds : 10;
            temp.setTimeoutAfter(ttlSeconds * 1000L);
            b = temp;
        } else {
            b = new Notification.Builder(context);
        }

        int iconId;

        try {
            iconId = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
        } catch (Exception e) {
            ElmerenSdk.logError("Failed to get app icon, using fallback icon", e);
            iconId = android.R.drawable.ic_dialog_info;
        }

        b = b
                .setSmallIcon(iconId)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.notify(notificationId, b.build());
        }
    }
}
