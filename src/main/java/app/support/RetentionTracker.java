/*
 * Tracks active time as elapsedSecs, which holds closed spans, plus the open span since
 * lastActiveDate while the timer runs. startTimer opens a span, starting a new session when the
 * pause was too long, and schedules the record. stopTimer closes the span and cancels the pending
 * record. sendRetention posts the record on the shared executor and marks lastRecordedDate back on
 * the main thread. That mark blocks further automatic records until the session resets.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import com.elmeren.sdk.android.ElmerenSdk;

import java.util.Date;

import org.json.JSONObject;

/**
 * Counts the time a logged-in player spends in the foreground and online, and records retention
 * (POST https://{apiDomain}/retention) once trackAfterSecs of it have passed in a session. A pause
 * longer than resetAfterSecs starts a new session. Null settings mean no automatic record and no
 * reset.
 */
public final class RetentionTracker {
    public final String appId;
    public final String apiDomain;
    public final String deviceId;
    public Double trackAfterSecs;
    public Double resetAfterSecs;
    public boolean isInForeground = true;
    public boolean hasNetwork = false;
    public boolean isLoggedIn = false;
    public boolean isTimerRunning = false;
    /** A retention record is being sent. */
    public boolean isRecording = false;
    /** Active seconds counted before lastActiveDate. */
    public double elapsedSecs = 0.0;
    public Date sessionStartDate;
    public Date lastActiveDate;
    public Date lastRecordedDate;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timerRunnable = this::sendRetention;

    public RetentionTracker(String appId, String apiDomain, String deviceId, Double trackAfterSecs, Double resetAfterSecs) {
        this.appId = appId;
        this.apiDomain = apiDomain;
        this.deviceId = deviceId;
        this.trackAfterSecs = trackAfterSecs;
        this.resetAfterSecs = resetAfterSecs;
    }

    public void startTimer() {
        // Any gate false makes this a no-op, so callers can call it whenever one of the flags
        // changes.
        if (!isLoggedIn || !isInForeground || !hasNetwork) return;
        Date now = new Date();
        // The gap is measured from lastActiveDate, which stopTimer set to the stop time. Example:
        // resetAfterSecs 300 and a 400 s pause give 400000 ms, more than 300000, so the session
        // resets.
        if (lastActiveDate != null && resetAfterSecs != null && now.getTime() - lastActiveDate.getTime() > resetAfterSecs * 1000) {
            elapsedSecs = 0.0;
            sessionStartDate = null;
            // Clearing the recorded date allows one more automatic record in the new session.
            lastRecordedDate = null;
        }
        if (sessionStartDate == null) sessionStartDate = now;
        lastActiveDate = now;
        isTimerRunning = true;
        scheduleAutoTrack();
    }

    public void stopTimer() {
        // A pending record is cancelled even when the timer was not running.
        handler.removeCallbacks(timerRunnable);
        if (!isTimerRunning) return;
        isTimerRunning = false;
        Date now = new Date();
        // Reached only after startTimer set lastActiveDate, since the running flag is checked
        // first.
        elapsedSecs += (now.getTime() - lastActiveDate.getTime()) / 1000.0;
        lastActiveDate = now;
    }

    /** Schedules the record for when trackAfterSecs of active time will have passed. */
    public void scheduleAutoTrack() {
        handler.removeCallbacks(timerRunnable);
        // No record is scheduled with no threshold, once a record has been made this session, or
        // before any start.
        if (trackAfterSecs == null || lastRecordedDate != null || lastActiveDate == null) return;
        double activeSecs = elapsedSecs + (new Date().getTime() - lastActiveDate.getTime()) / 1000.0;
        // Example: trackAfterSecs 120, elapsedSecs 90 and 10 s running give 20 s, so 20000 ms.
        handler.postDelayed(timerRunnable, (long) (Math.max(0, trackAfterSecs - activeSecs) * 1000));
    }

    public void sendRetention() {
        // A call skipped here is tried again only when scheduleAutoTrack runs again, for example
        // from startTimer.
        if (isRecording || !isLoggedIn || !SupportApi.policyAllows("sendPlayerRetention")) return;
        isRecording = true;
        Date sessionStart = sessionStartDate != null ? sessionStartDate : new Date();
        // Values are captured on the main thread before the background task reads them.
        double activeSecs = elapsedSecs + (isTimerRunning ? (new Date().getTime() - lastActiveDate.getTime()) / 1000.0 : 0);
        SupportApi.executor.execute(() -> {
            boolean recorded = false;
            try {
                JSONObject body = new JSONObject();
                body.put("sessionStart", sessionStart.getTime());
                body.put("elapsedSecs", activeSecs);
                SupportApi.post(apiDomain, "/retention", appId, deviceId, body);
                recorded = true;
            } catch (Exception e) {
                ElmerenSdk.logError("Error recording retention", e);
            }
            boolean done = recorded;
            // State is updated on the main thread; a failed send leaves lastRecordedDate null so a
            // later schedule tries again.
            handler.post(() -> {
                isRecording = false;
                if (done) lastRecordedDate = new Date();
            });
        });
    }
}
