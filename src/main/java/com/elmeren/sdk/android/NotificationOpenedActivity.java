/*
 * Handles an opened notification by rebuilding its payload from the intent extras and bringing the
 * app's launcher activity forward. It then either opens the page named by the notification's
 * action or stores that action in NotificationDisplay.lastNotificationId, and finally closes
 * itself. The same handling runs from onCreate and from onNewIntent. A payload needs an id, a
 * title and a body; an action that is missing or can't be parsed leaves the notification usable
 * without one.
 */
package com.elmeren.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Objects;

import org.json.JSONObject;

import app.support.NotificationAction;
import app.support.NotificationDisplay;
import app.support.NotificationPayload;

public final class NotificationOpenedActivity extends Activity {
    public final void handleIntent() {
        Intent intent = getIntent();

        Log.i("ElmerenSdk", "NotificationOpenedActivity intent: " + intent.toUri(Intent.URI_INTENT_SCHEME));

        Bundle extras = intent.getExtras();

        // Reconstruct NotificationPayload from intent extras
        NotificationPayload notification = null;
        if (extras != null) {
            NotificationPayload payload = new NotificationPayload();
            if (extras.containsKey("id")) {
                payload.id = extras.getString("id");
            }
            if (extras.containsKey("title")) {
                payload.title = extras.getString("title");
            }
            if (extras.containsKey("body")) {
                payload.body = extras.getString("body");
            }
            // All three fields are required; if any is missing, notification stays null and only
            // warnings are logged.
            if (payload.id != null && payload.title != null && payload.body != null) {
                if (extras.containsKey("action")) {
                    try {
                        String actionStr = extras.getString("action");
                        if (actionStr != null) {
                            JSONObject actionJson = new JSONObject(actionStr);
                            payload.action = NotificationAction.fromJson(actionJson);
                        }
                    } catch (Exception e) {
                        ElmerenSdk.logWarning("Failed to parse notification action: " + e.getMessage());
                    }
                }
                notification = payload;
            } else {
                ElmerenSdk.logWarning("Notification is missing id, title, or body");
            }
        } else {
            ElmerenSdk.logWarning("Intent extras are null");
        }

        if (notification != null) {
            // Bring the app's launcher activity to the front
            Intent restartIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (restartIntent != null) {
                // CLEAR_TOP together with SINGLE_TOP reuses a running launcher instance instead of
                // stacking a new one on top.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(restartIntent);
            }

            // getAndSet(null) reads and clears the pending id in one atomic step, so it can match
            // at most one notification. For example, pending "n1" and notification "n1" give true,
            // while a null pending id gives false.
            boolean didPresent = Objects.equals(NotificationDisplay.pendingId.getAndSet(null), notification.id);
            NotificationAction action = notification.action;
            if (didPresent) {
                if (action != null) {
                    ElmerenSdk.openPage(this, action.path, null);
                }
            } else {
                NotificationDisplay.lastNotificationId.set(action);
            }
        } else {
            ElmerenSdk.logWarning("Failed to parse notification from intent extras");
        }

        // The guard keeps an activity that is already finishing or destroyed from being finished
        // again.
        if (!isDestroyed() && !isFinishing()) finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }
}
