/*
 * Polls the support backend on the main-thread handler. schedulePoll posts pollRunnable after a
 * delay, poll sends the request on the shared single-thread executor, and the reply is handed back
 * to the main thread in onPolled. onPolled updates the SDK's counts and the interaction flag,
 * stores the next poll time, and schedules again, so the cycle keeps itself going until a gate
 * flag turns false. nextPollAt and the three flags are read and written on the main thread.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import com.elmeren.sdk.android.ConfigPreferences;
import com.elmeren.sdk.android.ElmerenSdk;

import org.json.JSONObject;

/**
 * Polls the player's support state (POST https://{apiDomain}/events) while a session is active, the
 * app is in the foreground and online. The reply gives the message counts, whether the player has
 * talked to support, and the seconds to the next poll (default 60); the next poll time is kept per
 * player.
 */
public final class EventPoller {
    public final String appId;
    public final String apiDomain;
    public final String deviceId;
    public final ConfigPreferences configPreferences;
    public boolean isEnabled = true;
    public boolean isVisible = false;
    public boolean isActive = false;
    /** Seconds since the epoch; null polls at once. */
    public Double nextPollAt;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable pollRunnable = this::poll;

    public EventPoller(String appId, String apiDomain, String deviceId, ConfigPreferences configPreferences) {
        this.appId = appId;
        this.apiDomain = apiDomain;
        this.deviceId = deviceId;
        this.configPreferences = configPreferences;
    }

    public void schedulePoll(boolean immediately) {
        // Clearing any pending poll first keeps at most one queued, so repeated calls do not stack
        // polls.
        handler.removeCallbacks(pollRunnable);
        // Stopping needs no separate path: clearing a flag and calling this leaves nothing
        // scheduled.
        if (!isEnabled || !isVisible || !isActive) return;
        // Example: nextPollAt 1060.5 and now 1000.0 give 60.5 s, so 60500 ms. A time already past
        // gives 0, and a poll runs at once.
        double delaySecs = immediately || nextPollAt == null ? 0 : Math.max(0, nextPollAt - System.currentTimeMillis() / 1000.0);
        handler.postDelayed(pollRunnable, (long) (delaySecs * 1000));
    }

    public void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Loads the time that onPolled persisted; schedulePoll treats a null value as poll at once.
     */
    public void restoreNextPollDate() {
        nextPollAt = configPreferences.getDoubleConfig("eventPollerNextPollAt");
    }

    public void resetState() {
        nextPollAt = null;
    }

    public void poll() {
        // A failure leaves reply null, so onPolled still runs and reschedules with the default
        // interval.
        SupportApi.executor.execute(() -> {
            JSONObject reply = null;
            try {
                reply = SupportApi.post(apiDomain, "/events", appId, deviceId, new JSONObject());
            } catch (Exception e) {
                ElmerenSdk.logError("Error polling events", e);
            }
            JSONObject result = reply;
            // Results are applied on the main thread, where the flags and nextPollAt are otherwise
            // used.
            handler.post(() -> onPolled(result));
        });
    }

    public void onPolled(JSONObject reply) {
        // If the session ended while the request was in flight, the reply is dropped and no new
        // poll is scheduled.
        if (!isActive) return;
        double intervalSecs = 60;
        if (reply != null) {
            // A missing field falls back to the current count, so it never counts as a change.
            int unread = reply.optInt("unreadMessageCount", ElmerenSdk.unreadMessageCount);
            int unanswered = reply.optInt("unansweredMessageCount", ElmerenSdk.unansweredMessageCount);
            boolean unreadChanged = unread != ElmerenSdk.unreadMessageCount;
            boolean unansweredChanged = unanswered != ElmerenSdk.unansweredMessageCount;
            ElmerenSdk.unreadMessageCount = unread;
            ElmerenSdk.unansweredMessageCount = unanswered;
            if (unreadChanged || unansweredChanged) {
                new CountChangeNotifier(unread, unanswered, unreadChanged, unansweredChanged).run();
            }
            String key = ConfigPreferences.prefixedKey("hasSupportInteraction");
            // The callback fires only the first time; once the flag is stored, later replies with
            // true do nothing.
            if (reply.optBoolean("hasSupportInteraction") && key != null && !configPreferences.getSupportInteraction()) {
                configPreferences.preferences.edit().putBoolean(key, true).apply();
                ElmerenSdk.onHasSupportInteraction();
            }
            // Example: nextPollSecs 30 at now 1000.0 gives nextPollAt 1030.0; a failed poll waits
            // 60 s.
            intervalSecs = reply.optDouble("nextPollSecs", intervalSecs);
        }
        nextPollAt = System.currentTimeMillis() / 1000.0 + intervalSecs;
        configPreferences.putDoubleConfig("eventPollerNextPollAt", nextPollAt);
        // Passing false makes the wait honour the nextPollAt just computed.
        schedulePoll(false);
    }
}
