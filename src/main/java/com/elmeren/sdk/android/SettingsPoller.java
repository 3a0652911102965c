/*
 * Keeps the SDK settings current: start() or retry() posts fetchRunnable on a main-thread handler,
 * and fetchRunnable builds the settings URL and hands fetch() to the shared single-thread
 * SupportApi executor. fetch() reads the reply, decodes it with SdkSettingsResponse, and writes
 * each validly decoded field into ConfigPreferences, also pushing the retention and session-reset
 * delays into the RetentionTracker. A failed fetch increments retryCount and posts retry() back to
 * the handler. The isScheduled, isInForeground, hasNetwork and isFetched flags gate both entry
 * points, and this class never sets the foreground or network flags itself.
 */
package com.elmeren.sdk.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.support.RetentionTracker;
import app.support.SupportApi;

/**
 * Fetches the SDK settings (GET https://{apiDomain}/settings?appId=...) while in the foreground and
 * online, once per launch unless the stored next poll time is still ahead. A failed fetch is
 * retried after 10 s times the number of failures, at most 5 minutes.
 */
public final class SettingsPoller {
    /**
     * True from posting fetchRunnable until it runs, so start() and retry() cannot queue a second
     * pending fetch.
     */
    public boolean isScheduled = false;
    public boolean isInForeground = true;
    /**
     * Starts false, so start() does nothing until a caller reports the network as available.
     */
    public boolean hasNetwork = false;
    /** Set once a settings response has been applied. */
    public boolean isFetched = false;
    /**
     * Counts failed fetches; retry() waits 10 s per failure, capped at 300 s.
     */
    public int retryCount = 0;
    public final String appId;
    public final String apiDomain;
    public final ConfigPreferences configPreferences;
    public final RetentionTracker retentionTracker;
    /**
     * Bound to the main looper, so fetchRunnable and posted retries run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the fetch is queued, so a start() or retry() made while fetch() is
            // running can schedule again.
            isScheduled = false;
            // Uri.encode escapes appId so it stays a single query value.
            String url = "https://" + apiDomain + "/settings?appId=" + Uri.encode(appId);
            // The executor is single-threaded, so settings fetches and SupportApi posts never
            // overlap.
            SupportApi.executor.execute(() -> fetch(url));
        }
    };

    public SettingsPoller(String appId, String apiDomain, ConfigPreferences configPreferences, RetentionTracker retentionTracker) {
        this.appId = appId;
        this.apiDomain = apiDomain;
        this.configPreferences = configPreferences;
        this.retentionTracker = retentionTracker;
    }

    public void start() {
        // isFetched makes a successful fetch happen once per poller; start() is a no-op
        // afterwards.
        if (isScheduled || !isInForeground || !hasNetwork || isFetched) return;
        isScheduled = true;
        Double nextPollAt = configPreferences.getDoubleConfig("settingsNextPollAt");
        // Example: a stored next poll time of 1060.0 s at a current time of 1000.5 s gives a delay
        // of 59.5 s, or 59500 ms. A time already past gives 0, and with nothing stored the fetch
        // runs at once.
        double delaySecs = nextPollAt == null ? 0 : Math.max(0, nextPollAt - System.currentTimeMillis() / 1000.0d);
        handler.postDelayed(fetchRunnable, (long) (delaySecs * 1000));
    }

    /** Schedules the retry after a failed fetch. */
    public void retry() {
        if (isScheduled || !isInForeground || !hasNetwork) return;
        isScheduled = true;
        // Example: a retryCount of 4 gives min(300, 40) = 40 s, or 40000 ms. From 30 failures on,
        // the delay stays at 300 s. The 10L keeps the arithmetic in long.
        handler.postDelayed(fetchRunnable, Math.min(300, 10L * retryCount) * 1000);
    }

    public void fetch(String str2) {
        SettingsPoller sessionTracker = this;
        RetentionTracker retentionTracker = (RetentionTracker) sessionTracker.retentionTracker;
        ConfigPreferences configPreferences = (ConfigPreferences) sessionTracker.configPreferences;
        // Fetches SDK settings from the URL in str2 by GET; only HTTP 200 is parsed, and any
        // other code takes the same path as an exception.
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(str2).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            int responseCode = httpURLConnection.getResponseCode();
            // Only 200 is parsed; any other code, 204 included, goes to the retry path.
            if (responseCode == 200) {
                // The reader uses the platform default charset, unlike SupportApi.post, which
                // reads UTF-8.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                bufferedReader.close();
                String sb2 = sb.toString();
                ElmerenSdk.logInfo("Received settings: " + sb2);
                SdkSettingsResponse parse = SdkSettingsResponse.fromJson(sb2);
                SdkSettingsResponse.DecodeStatus sdkSettingsResponse$DecodeStatus = parse.recordRetentionStatus;
                SdkSettingsResponse.DecodeStatus sdkSettingsResponse$DecodeStatus2 = SdkSettingsResponse.DecodeStatus.VALID;
                // Each field is applied only when its decode status is VALID. A VALID but null
                // value removes the stored setting, while any other status leaves the stored value
                // untouched.
                if (sdkSettingsResponse$DecodeStatus == sdkSettingsResponse$DecodeStatus2) {
                    Double d = parse.recordRetentionAfterSecs;
                    if (d == null) {
                        configPreferences.removeConfig("recordRetentionAfterSecs");
                    } else {
                        configPreferences.getClass();
                        configPreferences.putDoubleConfig("recordRetentionAfterSecs", d);
                    }
                    if (retentionTracker != null) {
                        ElmerenSdk.logDebug("setting record retention after secs");
                        retentionTracker.trackAfterSecs = parse.recordRetentionAfterSecs;
                        // The auto-track is rescheduled with the new delay only while its timer is
                        // already running.
                        if (retentionTracker.isTimerRunning) {
                            retentionTracker.scheduleAutoTrack();
                        }
                    }
                }
                if (parse.resetSessionStatus == sdkSettingsResponse$DecodeStatus2) {
                    Double d2 = parse.resetSessionAfterSecs;
                    if (d2 == null) {
                        configPreferences.removeConfig("resetSessionAfterSecs");
                    } else {
                        configPreferences.getClass();
                        configPreferences.putDoubleConfig("resetSessionAfterSecs", d2);
                    }
                    if (retentionTracker != null) {
                        retentionTracker.resetAfterSecs = parse.resetSessionAfterSecs;
                    }
                }
                if (parse.settingsPollIntervalStatus == sdkSettingsResponse$DecodeStatus2) {
                    Double d3 = parse.settingsPollIntervalSecs;
                    // A next poll time is stored only for a positive interval. For example, an
                    // interval of 3600 s at a current time of 1000 s stores 4600, and start() in a
                    // later launch waits until then. Otherwise the previously stored time is kept.
                    if (d3 != null && d3.doubleValue() > 0.0d) {
                        configPreferences.putDoubleConfig("settingsNextPollAt", (System.currentTimeMillis() / 1000.0d) + parse.settingsPollIntervalSecs.doubleValue());
                    }
                }
                if (parse.sendPushTokenStatus == sdkSettingsResponse$DecodeStatus2) {
                    String str3 = parse.sendPushToken;
                    if (str3 != null) {
                        // Only the three known policy strings are stored; any other value keeps
                        // the previous policy that SupportApi.policyAllows reads.
                        if ("always".equals(str3) || "support-only".equals(parse.sendPushToken) || "never".equals(parse.sendPushToken)) {
                            String str4 = parse.sendPushToken;
                            configPreferences.getClass();
                            String prefixedKey = ConfigPreferences.prefixedKey("sendPushToken");
                            if (prefixedKey != null) {
                                configPreferences.preferences.edit().putString(prefixedKey, str4).apply();
                            }
                        }
                    }
                }
                if (parse.sendPlayerRetentionStatus == sdkSettingsResponse$DecodeStatus2) {
                    String str5 = parse.sendPlayerRetention;
                    if (str5 != null) {
                        if ("always".equals(str5) || "support-only".equals(parse.sendPlayerRetention) || "never".equals(parse.sendPlayerRetention)) {
                            String str6 = parse.sendPlayerRetention;
                            configPreferences.getClass();
                            String prefixedKey2 = ConfigPreferences.prefixedKey("sendPlayerRetention");
                            if (prefixedKey2 != null) {
                                configPreferences.preferences.edit().putString(prefixedKey2, str6).apply();
                            }
                        }
                    }
                }
                Branding brandingSettings = parse.branding;
                if (brandingSettings != null) {
                    Branding.Colors colorScheme = brandingSettings.colors;
                    if (colorScheme != null) {
                        // Colors are packed as opaque ARGB from their red, green and blue parts.
                        Branding.Rgb textColor = colorScheme.textColor;
                        if (textColor != null) {
                            // Example: r = 18, g = 52, b = 86 gives 0xFF000000 | 0x120000 | 0x3400
                            // | 0x56 = 0xFF123456. The value comes before the key in
                            // putIntConfig's arguments.
                            configPreferences.putIntConfig(textColor.c | ((textColor.a << 16) | 0xff000000 | (textColor.b << 8)), "textColor");
                        }
                        Branding.Rgb accentColor = colorScheme.accentColor;
                        if (accentColor != null) {
                            configPreferences.putIntConfig(accentColor.c | ((accentColor.a << 16) | 0xff000000 | (accentColor.b << 8)), "accentColor");
                        }
                        Branding.Rgb backgroundColor = colorScheme.backgroundColor;
                        if (backgroundColor != null) {
                            configPreferences.putIntConfig(backgroundColor.c | ((backgroundColor.a << 16) | 0xff000000 | (backgroundColor.b << 8)), "backgroundColor");
                        }
                        // The status bar style is saved only when the branding also has a colors
                        // object, since this check sits inside that block.
                        String str7 = parse.branding.statusBarStyle;
                        if (str7 != null) {
                            configPreferences.putStatusBarStyle(str7);
                        }
                    }
                }
                // Set only after every field has been written; any exception before this point
                // takes the retry path instead.
                sessionTracker.isFetched = true;
            } else {
                ElmerenSdk.logError("Error getting SDK settings, HTTP response code: " + responseCode);
                sessionTracker.retryCount++;
                // The retry is posted to the handler so that retry() reads and sets isScheduled on
                // the main thread, like start() and fetchRunnable.
                handler.post(sessionTracker::retry);
            }
        } catch (Exception e4) {
            ElmerenSdk.logError("Error getting SDK settings", e4);
            sessionTracker.retryCount++;
            handler.post(sessionTracker::retry);
        } finally {
            // Runs on success and on failure, and is guarded because openConnection may have
            // thrown before a connection existed.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
