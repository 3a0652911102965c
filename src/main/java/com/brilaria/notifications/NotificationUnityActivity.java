/*
 * Captures the extras of the intent that starts or re-enters this Unity activity and flattens them
 * into a URL-encoded query string. It delivers that string twice: directly through
 * UnitySendMessage, and as a copy in private SharedPreferences with a timestamp. onCreate and
 * onNewIntent both feed handleIntent, which empties the intent's extras afterwards. Unity code can
 * later read and delete the stored copy with consumePendingOpenPayload, or drop it with
 * clearPendingOpenPayload.
 */
package com.brilaria.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NotificationUnityActivity extends MessagingUnityPlayerActivity {
    private static final String TAG = "NotifBridge";
    /**
     * handleIntent writes these entries and the two static methods read or remove them, so all
     * three must use the same file and keys.
     */
    private static final String PREFS_NAME = "mc_notif_bridge";
    private static final String KEY_PAYLOAD = "pending_open_payload";
    private static final String KEY_TS = "pending_open_ts";

    /**
     * Nested Bundles add dotted names, so a key data holding {id: 7} becomes data.id=7, and null
     * values are skipped. first is a one-element array so that one flag is shared across the
     * recursion and only the first pair is written without a leading '&'.
     */
    public static void appendParams(StringBuilder sb, Bundle bundle, String prefix, boolean[] first) throws UnsupportedEncodingException {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) continue;
            String name = prefix.isEmpty() ? key : prefix + "." + key;
            if (value instanceof Bundle) {
                appendParams(sb, (Bundle) value, name, first);
            } else {
                String str = String.valueOf(value);
                if (!first[0]) sb.append("&");
                first[0] = false;
                // URLEncoder turns a space into '+', so the value "a b" is written as a+b.
                sb.append(URLEncoder.encode(name, "UTF-8"))
                  .append("=")
                  .append(URLEncoder.encode(str, "UTF-8"));
            }
        }
    }

    /**
     * Removes the payload and timestamp only when a payload exists, so a second call returns null.
     * It also returns null when no activity is current or when any exception occurs.
     */
    public static String consumePendingOpenPayload() {
        try {
            Context ctx = UnityPlayer.currentActivity;
            if (ctx == null) return null;
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String payload = prefs.getString(KEY_PAYLOAD, null);
            if (payload != null) {
                prefs.edit().remove(KEY_PAYLOAD).remove(KEY_TS).apply();
            }
            return payload;
        } catch (Exception e) {
            Log.e(TAG, "consumePendingOpenPayload failed", e);
            return null;
        }
    }

    /**
     * Does nothing when no Unity activity is current, and only logs on failure.
     */
    public static void clearPendingOpenPayload() {
        try {
            Context ctx = UnityPlayer.currentActivity;
            if (ctx == null) return;
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().remove(KEY_PAYLOAD).remove(KEY_TS).apply();
        } catch (Exception e) {
            Log.e(TAG, "clearPendingOpenPayload failed", e);
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) return;

        // Log every extra key for debugging
        Log.d(TAG, "Tap intent extras keys:");
        for (String key : extras.keySet()) {
            Object val = extras.get(key);
            String display = (val instanceof Bundle) ? "(Bundle)" : String.valueOf(val);
            Log.d(TAG, "  " + key + " = " + display);
        }

        try {
            // Flatten the extras into a URL-encoded query string
            StringBuilder sb = new StringBuilder();
            boolean[] first = new boolean[]{true};
            appendParams(sb, extras, "", first);
            String payload = sb.toString();
            // An empty result, for example extras that hold only null values, stores and sends
            // nothing and leaves the extras untouched.
            if (payload.isEmpty()) return;

            // The stored copy stays until Unity consumes or clears it, even if the message below
            // is not received.
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit()
                 .putString(KEY_PAYLOAD, payload)
                 .putLong(KEY_TS, System.currentTimeMillis())
                 .apply();

            UnityPlayer.UnitySendMessage("AndroidNotificationBridge", "OnAndroidNotificationOpened", payload);

            // With empty extras, a later handleIntent on this intent returns at the empty-extras
            // check.
            Bundle empty = new Bundle();
            intent.replaceExtras(empty);
            setIntent(intent);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent whose extras handleIntent is about to
        // clear.
        setIntent(intent);
        handleIntent(intent);
    }
}
