/*
 * Holds the SDK's process-wide state in static fields and exposes the entry points a host app
 * calls to set identity, metadata, notifications and the support WebView. initialize derives the
 * API domain, loads or creates a persisted device ID, and builds the settings poller, event poller
 * and retention tracker. It then creates the notification channel and starts network tracking.
 * Foreground, connectivity and player-identity changes fan out to those trackers and to the push
 * token registrar, starting or stopping their timers and polls. getMetadata merges global and
 * per-call tags and fields with automatic device fields into JSON, which createSupportViewIntent
 * hands to the support screen opened by openPage.
 */
package com.elmeren.sdk.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import app.support.EventPoller;
import app.support.LogLevel;
import app.support.NetworkChangeCallback;
import app.support.NotificationAction;
import app.support.NotificationDisplay;
import app.support.NotificationPayload;
import app.support.RetentionTracker;
import app.support.SupportViewTask;

/**
 * Every member is static, so there is one SDK state per process and the class keeps no instance
 * state.
 */
public class ElmerenSdk {
    /**
     * Main-thread handler for every UI-facing post in this class: starting the support activity,
     * listener callbacks from stopSession and the permission request.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    ///////////////////////////////////////////////////////////////////////////
    // STATE VARIABLES
    ///////////////////////////////////////////////////////////////////////////

    /** Ensures initialize() is called only once */
    public static boolean initialized = false;

    /**
     * Application context stored by initialize, so no Activity is retained; it stays null until
     * initialize succeeds, and getMetadata, enableNotifications and handleNotification read it.
     */
    public static Context context;
    public static String appId;
    public static String appToken;
    /**
     * Either the domain from InitializeOptions or one derived from appToken; it is assigned only
     * after initialize has found a non-null domain.
     */
    public static String apiDomain;
    /**
     * Random UUID persisted in private preferences and reused across restarts; it stays null if
     * reading preferences throws, and createSupportViewIntent then returns null.
     */
    public static String deviceId;
    /**
     * Copied from InitializeOptions and passed into SupportViewConfiguration; null when initialize
     * runs without options.
     */
    public static Integer orientation;

    public static String language;
    /**
     * Global tags and fields included in every getMetadata result; per-call ElmerenConfig values
     * are merged into copies, never into these collections.
     */
    public static HashSet<String> tags = new HashSet<>();
    public static HashMap<String, Object> fields = new HashMap<>();

    /**
     * Starts as true, so the app counts as foreground until setIsInForeground(false) is called.
     */
    public static boolean isInForeground = true;
    public static ElmerenEventListener eventListener;

    /**
     * True between startSession and stopSession; updatePlayerIdentity reads it to choose between
     * starting, restarting and stopping a session.
     */
    public static boolean sessionActive = false;

    public static ElmerenPlayer currentPlayer;
    public static String signedMetadataToken;
    /**
     * Player ID from the previous updatePlayerIdentity call, compared with the next one to detect
     * a player switch; stopSession clears it.
     */
    public static String lastPlayerId;

    /**
     * Exposed through the getters; stopSession zeroes both and notifies the listener only for a
     * counter that was non-zero.
     */
    public static int unreadMessageCount = 0;
    public static int unansweredMessageCount = 0;
    /**
     * Weak so a finished support screen can be collected; close does nothing once the reference is
     * unset or cleared.
     */
    public static WeakReference<SupportViewActivity> supportActivityRef;

    /**
     * Off by default; enableNotifications shows a pending notification only when this flips from
     * false to true.
     */
    public static boolean notificationsEnabled = false;

    /**
     * Either flag keeps the carrier name out of getMetadata and adds _privacyMode; youngPlayer
     * also adds _youngPlayer.
     */
    public static boolean youngPlayer = false;
    public static boolean privacyMode = false;

    /**
     * The three trackers are created together in initialize and are null before it, which is why
     * every lifecycle hook null-checks them.
     */
    public static SettingsPoller sessionTracker;
    public static EventPoller eventQueue;
    public static RetentionTracker retentionTracker;
    /**
     * Created lazily by registerPushToken, possibly before initialize; most callers lock on it
     * while changing its fields.
     */
    public static PushTokenRegistrar pushTokenRegistrar;
    public static String pushToken;
    public static String pushRegistrationId;
    public static ConnectivityManager connectivityManager;
    public static NetworkChangeCallback networkCallback;
    /**
     * Prevents registering networkCallback twice; set by registerNetworkCallback and cleared when
     * the app moves to the background.
     */
    public static boolean networkCallbackRegistered = false;
    /**
     * One of null, "unknown", "wifi", "cellular", "ethernet" or "other", set by updateNetworkType
     * and reported as _networkType only when non-null.
     */
    public static String networkType = null;

    /**
     * Gates DEBUG, INFO and WARNING output only; ERROR messages are written regardless.
     */
    public static boolean loggingEnabled = false;

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC API
    ///////////////////////////////////////////////////////////////////////////

    public static boolean isSupported() {
        // Returns true on every call; there is no device or API-level check.
        return true;
    }

    /**
     * Initialize the Elmeren support feature.
     * @param context The application context, used to access application resources and services.
     * @param appId The app ID
     * @param appToken The app token, from which the API domain is derived
     */
    public static void initialize(@NonNull Context context, String appId, String appToken) {
        // Delegates with null options, so the domain is derived from appToken and orientation is
        // left unchanged.
        initialize(context, appId, appToken, null);
    }

    /**
     * The suppression covers the commit() fallback used when apply() throws while the device ID is
     * persisted.
     */
    @SuppressLint("ApplySharedPref")
    public static void initialize(@NonNull Context context, String appId, String appToken, @Nullable InitializeOptions options) {
        // A second call returns at once, even with different arguments, so the first successful
        // call's appId, token and domain stay in effect. A call that finds no domain leaves
        // initialized false, so a later call can still succeed.
        if (initialized) return;
        String domain = options != null ? options.getApiDomain() : null;
        if (domain == null || domain.isEmpty()) {
            domain = null;
            // The domain inserts "sdk" after the first dot-separated segment: a token
            // "key.example.com" splits into [key, example, com] and gives "key.sdk.example.com". A
            // token without a dot yields no domain at all.
            if (appToken != null && appToken.contains(".")) {
                // String.split drops trailing empty segments, so a token "key." becomes [key] and
                // produces "key.sdk".
                String[] parts = appToken.split("\\.");
                StringBuilder domainBuilder = new StringBuilder();
                domainBuilder.append(parts[0]).append(".sdk");
                for (int i = 1; i < parts.length; i++) {
                    domainBuilder.append(".").append(parts[i]);
                }
                domain = domainBuilder.toString();
            }
        }
        if (domain == null) {
            // Returning here stores nothing and leaves initialized false, so no trackers exist and
            // createSupportViewIntent later returns null.
            return;
        }

        ElmerenSdk.context = context.getApplicationContext();

        ElmerenSdk.appId = appId;
        ElmerenSdk.appToken = appToken;
        ElmerenSdk.apiDomain = domain;
        {
            String did = null;
            try {
                // The ID is generated only when none is stored, so it survives app restarts; any
                // exception in this block leaves deviceId null instead of aborting initialize.
                android.content.SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key),
                    android.content.Context.MODE_PRIVATE
                );
                if (prefs != null) {
                    did = prefs.getString(context.getString(R.string.device_id_pref_key), null);
                    if (did == null) {
                        did = UUID.randomUUID().toString();
                        android.content.SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(context.getString(R.string.device_id_pref_key), did);
                        // apply() writes asynchronously; if it throws, commit() writes
                        // synchronously instead.
                        try { editor.apply(); } catch (Throwable t) { editor.commit(); }
                    }
                }
            } catch (Throwable ignored) {}
            deviceId = did;
        }

        // Read cached overrides for session thresholds
        ConfigPreferences configPreferences = new ConfigPreferences(context);
        // Values cached by earlier config fetches; either may be null, and both are handed to
        // RetentionTracker as its session thresholds.
        Double recordAfterSecs = configPreferences.getDoubleConfig("recordRetentionAfterSecs");
        Double resetAfterSecs = configPreferences.getDoubleConfig("resetSessionAfterSecs");
        RetentionTracker tracker = new RetentionTracker(appId, apiDomain, deviceId, recordAfterSecs, resetAfterSecs);
        // The settings poller gets the same RetentionTracker instance that is stored in
        // retentionTracker just below, so both refer to one object.
        sessionTracker = new SettingsPoller(appId, apiDomain, configPreferences, tracker);
        eventQueue = new EventPoller(appId, apiDomain, deviceId, configPreferences);
        retentionTracker = tracker;

        if (options != null) {
            // orientation is only overwritten when options are given; otherwise it keeps its
            // previous value, null by default.
            orientation = options.getOrientation();
        }

        // Reconfigure push token registrar if push token was registered before initialize()
        if (pushTokenRegistrar != null) {
            // registerPushToken may have created the registrar before the domain and device ID
            // existed; configuring it here gives it what it needs to send the token.
            pushTokenRegistrar.configure(appId, apiDomain, deviceId);
        }

        // Create notification channel on Android 8+ (required for notifications)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; creating a channel whose ID already exists does
            // not add a duplicate, so this runs on every initialize.
            android.app.NotificationChannel channel = new android.app.NotificationChannel(
                NotificationDisplay.CHANNEL_ID, "Support", android.app.NotificationManager.IMPORTANCE_HIGH);
            android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Set before the network callback is registered because registerNetworkCallback returns
        // early while initialized is false.
        initialized = true;

        // Register network connectivity tracker
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new NetworkChangeCallback();
        // Registration also runs updateNetworkType, so the trackers built above receive an initial
        // connectivity state right away.
        registerNetworkCallback();
    }

    /**
     * Get the language code.
     * @return The language code or null if not set
     */
    @Nullable
    public static String getLanguage() {
        return language;
    }

    public static String getSdkVersion() {
        // Reported as _sdkVersion in every getMetadata result.
        return "1.3.0";
    }

    /**
     * Get whether the application is currently in the foreground.
     * @return true if the application is in the foreground, false otherwise
     */
    public static boolean getIsInForeground() {
        return isInForeground;
    }

    /**
     * Get the current metadata and tags as a JSON object.
     * @return A JSON object containing the device metadata and tags
     */
    @NonNull
    public static JSONObject getMetadata(@Nullable ElmerenConfig config) {
        // Builds {signed?, unsigned: {player?, tags, fields}}. It also works before initialize:
        // the context-based lookups then throw inside their own try blocks and their fields are
        // left out, while _batteryState stays "unknown".
        JSONObject metadata = new JSONObject();

        // Merge singletons with config variables
        HashSet<String> _tags = new HashSet<>(tags);
        // The copies keep per-call config out of the global collections; config tags are added,
        // and config fields replace global fields with the same key, e.g. global {level: 3} with
        // config {level: 5} gives level 5.
        if (config != null && config.getTags() != null) {
            _tags.addAll(config.getTags());
        }
        HashMap<String, Object> _fields = new HashMap<>(fields);
        if (config != null && config.getFields() != null) {
            _fields.putAll(config.getFields());
        }

        // Because "unsigned" is attached to the result last, any exception below is logged and the
        // returned object holds at most the "signed" entry.
        try {
            // Signed metadata
            if (signedMetadataToken != null) {
                metadata.put("signed", signedMetadataToken);
            }

            // Unsigned metadata
            JSONObject unsigned = new JSONObject();

            // Unsigned player
            if (currentPlayer != null) {
                // org.json drops a key whose value is null, so a player without an email simply
                // has no email key.
                JSONObject player = new JSONObject();
                player.put("id", currentPlayer.getId());
                player.put("email", currentPlayer.getEmail());
                player.put("name", currentPlayer.getName());
                player.put("tier", currentPlayer.getTier());
                unsigned.put("player", player);
            }

            // Unsigned tags
            org.json.JSONArray tagsArray = new org.json.JSONArray();
            // A set gives no order guarantee, so the tag order in the array can differ between
            // calls.
            for (String tag : _tags) {
                tagsArray.put(tag);
            }
            unsigned.put("tags", tagsArray);

            // Unsigned fields
            JSONObject fields = new JSONObject(_fields);

            // Automatic device fields (prefixed with _)
            fields.put("_platform", "android");
            // From here on the name fields means the local JSONObject, which shadows the static
            // map; every put writes to the JSON copy, not SDK state. Automatic fields are put
            // after the caller's, so a caller field named _platform is overwritten.
            fields.put("_sdkVersion", getSdkVersion());
            fields.put("_androidApiVersion", android.os.Build.VERSION.SDK_INT);
            String deviceModel = android.os.Build.MODEL;
            if (deviceModel != null) {
                fields.put("_model", deviceModel);
            }
            String osVersion = android.os.Build.VERSION.RELEASE;
            if (osVersion != null) {
                fields.put("_osVersion", osVersion);
            }
            String appVersionName = null;
            // Failing package lookups only leave _appVersion out instead of aborting the payload.
            try {
                android.content.pm.PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionName = pInfo.versionName;
            } catch (Throwable ignored) {}
            if (appVersionName != null) {
                fields.put("_appVersion", appVersionName);
            }
            {
                String buildNumber = null;
                try {
                    android.content.pm.PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // getLongVersionCode exists from Android 9; older devices fall back to the int
                    // versionCode.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        buildNumber = String.valueOf(pInfo.getLongVersionCode());
                    } else {
                        @SuppressWarnings("deprecation")
                        String legacy = String.valueOf(pInfo.versionCode);
                        buildNumber = legacy;
                    }
                } catch (Throwable ignored) {}
                if (buildNumber != null) {
                    fields.put("_buildNumber", buildNumber);
                }
            }
            {
                // Status values outside the switch, including the -1 default for a missing extra,
                // leave "unknown"; NOT_CHARGING is reported the same as DISCHARGING.
                String batteryState = "unknown";
                try {
                    // Passing a null receiver only returns the last sticky battery broadcast
                    // without registering anything.
                    android.content.Intent batteryIntent = context.registerReceiver(
                        null,
                        new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED)
                    );
                    if (batteryIntent != null) {
                        int status = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
                        switch (status) {
                            case android.os.BatteryManager.BATTERY_STATUS_CHARGING:
                                batteryState = "charging"; break;
                            case android.os.BatteryManager.BATTERY_STATUS_FULL:
                                batteryState = "full"; break;
                            case android.os.BatteryManager.BATTERY_STATUS_DISCHARGING:
                            case android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                                batteryState = "unplugged"; break;
                        }
                    }
                } catch (Throwable ignored) {}
                fields.put("_batteryState", batteryState);
            }
            {
                String carrier = null;
                try {
                    android.telephony.TelephonyManager telephonyManager =
                        (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        String networkOperatorName = telephonyManager.getNetworkOperatorName();
                        if (networkOperatorName != null && !networkOperatorName.isEmpty()) {
                            carrier = networkOperatorName;
                        }
                    }
                } catch (Throwable ignored) {}
                // The carrier is always read, but added only when neither privacyMode nor
                // youngPlayer is set.
                if (carrier != null && !privacyMode && !youngPlayer) {
                    fields.put("_carrier", carrier);
                }
            }
            {
                Long totalMemory = null;
                if (context != null) {
                    try {
                        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
                            am.getMemoryInfo(memInfo);
                            // A total of zero or less is treated as unavailable and left out.
                            if (memInfo.totalMem > 0) {
                                totalMemory = memInfo.totalMem;
                            }
                        }
                    } catch (Throwable ignored) {}
                }
                if (totalMemory != null) {
                    fields.put("_totalMemory", totalMemory);
                }
            }
            {
                Pair<Long, Long> storageInfo = null;
                try {
                    File path = android.os.Environment.getDataDirectory();
                    android.os.StatFs stat = new android.os.StatFs(path.getAbsolutePath());
                    long blockSize = stat.getBlockSizeLong();
                    long availableBlocks = stat.getAvailableBlocksLong();
                    long totalBlocks = stat.getBlockCountLong();
                    // Bytes are blocks times block size, e.g. 1,000,000 available blocks of 4096
                    // bytes give 4,096,000,000 free bytes. Free space of 0 is still reported,
                    // while a total of 0 is left out.
                    long freeBytes = availableBlocks * blockSize;
                    long totalBytes = totalBlocks * blockSize;
                    storageInfo = new Pair<>(
                        freeBytes >= 0 ? Long.valueOf(freeBytes) : null,
                        totalBytes > 0 ? Long.valueOf(totalBytes) : null
                    );
                } catch (Throwable ignored) {}
                if (storageInfo != null) {
                    Long storageFree = (Long) storageInfo.first;
                    if (storageFree != null) {
                        fields.put("_storageFree", storageFree);
                    }
                    Long storageTotal = (Long) storageInfo.second;
                    if (storageTotal != null) {
                        fields.put("_storageTotal", storageTotal);
                    }
                }
            }
            {
                Integer batteryLevel = null;
                try {
                    android.os.BatteryManager bm = (android.os.BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                    if (bm != null) {
                        // Negative results are treated as unavailable, so only levels of 0 or more
                        // are reported.
                        int level = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        if (level >= 0) {
                            batteryLevel = level;
                        }
                    }
                } catch (Throwable ignored) {}
                if (batteryLevel != null) {
                    fields.put("_batteryLevel", batteryLevel);
                }
            }
            // networkType reflects the last updateNetworkType call and is null while offline or
            // before network tracking starts.
            if (networkType != null) {
                fields.put("_networkType", networkType);
            }
            if (youngPlayer) {
                fields.put("_youngPlayer", true);
            }
            // _privacyMode is true when either flag is set, so a young player always reports
            // privacy mode; it is never written as false.
            if (privacyMode || youngPlayer) {
                fields.put("_privacyMode", true);
            }

            unsigned.put("fields", fields);

            metadata.put("unsigned", unsigned);

        } catch (Exception error) {
            log(LogLevel.ERROR, "Error creating metadata JSON", error);
        }
        return metadata;
    }

    /**
     * Get the current tags.
     * @return A set containing the current tags
     */
    @NonNull
    public static Set<String> getTags() {
        // Returns a copy, so changing it does not alter the SDK's tags.
        return new HashSet<>(tags);
    }

    /**
     * Get the current fields.
     * @return A map containing the current fields
     */
    @NonNull
    public static Map<String, Object> getFields() {
        // Returns a shallow copy; replacing entries in it does not alter the SDK's fields.
        return new HashMap<>(fields);
    }

    @Nullable
    public static ElmerenPlayer getPlayer() {
        return currentPlayer;
    }

    /**
     * Get the count of unread incoming agent messages.
     */
    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Get the count of incoming messages where the app user hasn't replied yet.
     */
    public static int getUnansweredMessageCount() {
        return unansweredMessageCount;
    }

    /**
     * Close the WebView for the support page.
     */
    public static void close() {
        // The reference is unset until a support screen registers itself and empty once that
        // activity is collected; in both cases close does nothing.
        SupportViewActivity activity = supportActivityRef != null ? supportActivityRef.get() : null;
        if (activity != null) {
            // The work runs on the activity's UI thread, so close can be called from any thread.
            activity.runOnUiThread(new SupportViewTask(activity, 1));
        }
    }

    /**
     * Disable debug log output.
     */
    public static void disableLogging() {
        loggingEnabled = false;
    }

    /**
     * Disable automatic display of notifications sent by Elmeren.
     */
    public static void disableNotifications() {
        notificationsEnabled = false;
    }

    public static void registerNetworkCallback() {
        // Skips when not initialized, when the manager or callback is missing, or when already
        // registered, so foreground transitions may call this repeatedly.
        if (!initialized || connectivityManager == null || networkCallback == null || networkCallbackRegistered) {
            return;
        }
        // This flag is what setIsInForeground checks before unregistering the callback.
        networkCallbackRegistered = true;

        // Only networks with the internet capability are reported to the callback.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // The callback only reports future changes; updateNetworkType below supplies the current
        // state.
        connectivityManager.registerNetworkCallback(request, networkCallback);

        // Sync with current state (in case we missed events)
        updateNetworkType();
    }

    /**
     * Enable debug log output.
     */
    public static void enableLogging() {
        loggingEnabled = true;
    }

    /**
     * Enable automatic display of notifications sent by Elmeren.
     */
    public static void enableNotifications() {
        // Only a false-to-true transition tries to show anything; repeated calls just set the flag
        // and return.
        boolean wasAlreadyEnabled = notificationsEnabled;
        notificationsEnabled = true;
        if (wasAlreadyEnabled) return;
        Context context = ElmerenSdk.context;
        if (context == null) {
            logWarning("Context is null, cannot show notification");
            return;
        }
        // getAndSet(null) takes the pending notification atomically, so it is shown at most once
        // even when two callers race.
        NotificationPayload notification = (NotificationPayload) NotificationDisplay.pendingNotification.getAndSet(null);
        if (notification == null) {
            logDebug("No pending notification to show");
            return;
        }
        NotificationDisplay.show(context, notification);
    }

    /**
     * Determine if a notification was sent by Elmeren.
     *
     * @param data The key-value pairs of the notification
     */
    public static boolean isElmerenNotification(Map<String, String> data) {
        // All four keys must be present and source must equal "elmeren"; a map lacking any of them
        // counts as another sender's notification.
        if (data == null) return false;
        return data.containsKey("source")
            && data.get("source").equals("elmeren")
            && data.containsKey("id")
            && data.containsKey("title")
            && data.containsKey("body");
    }

    /**
     * Handle the notification displayed to the user.
     *
     * @param isDeliveredWhenInForeground Is the notification delivered when the application in foreground?
     * @param data The key-value pairs of the notification
     */
    public static void handleNotification(boolean isDeliveredWhenInForeground, Map<String, String> data) {
        // Non-Elmeren messages are ignored entirely, so the host app can pass every incoming push
        // here.
        if (!isElmerenNotification(data)) return;

        // Poll immediately after a message notification arrives
        if (eventQueue != null) {
            // This polls for every Elmeren notification, including those delivered in the
            // foreground, which are not displayed here.
            eventQueue.schedulePoll(true);
        }

        // Foreground deliveries stop here after the poll above; only background deliveries become
        // a displayed notification.
        if (isDeliveredWhenInForeground) return;

        NotificationPayload notification = new NotificationPayload();
        // isElmerenNotification already ensured these keys exist, but their values may still be
        // null, which the check below catches.
        if (data.containsKey("id")) {
            notification.id = data.get("id");
        }
        if (data.containsKey("title")) {
            notification.title = data.get("title");
        }
        if (data.containsKey("body")) {
            notification.body = data.get("body");
        }
        if (notification.id == null || notification.title == null || notification.body == null) {
            logWarning("Notification is missing id, title, or body");
            notification = null;
        } else if (data.containsKey("action")) {
            try {
                String actionStr = data.get("action");
                if (actionStr != null) {
                    notification.action = NotificationAction.fromJson(new JSONObject(actionStr));
                }
            } catch (Exception error) {
                logWarning("Failed to parse notification action: " + error.getMessage());
            }
        }

        if (notification == null) {
            logWarning("Failed to parse notification from notification data");
            return;
        }

        // Uses the stored application context rather than a caller-supplied one.
        NotificationDisplay.show(context, notification);
    }

    /**
     * Handle the notification action the user triggered, if one is available.
     *
     * A notification action is set when the user tapped a notification.
     * If a notification action is available, it will be handled and true will be returned.
     * Otherwise, false will be returned.
     *
     * @param context The context to start the SupportViewActivity from
     */
    @MainThread
    public static boolean handlePendingNotificationAction(Context context) {
        // Delegates with no config, so views opened from the action use the global language, tags
        // and fields.
        return handlePendingNotificationAction(context, null);
    }

    /**
     * Handle the notification action the user triggered, if one is available.
     *
     * A notification action is set when the user tapped a notification.
     * If a notification action is available, it will be handled and true will be returned.
     * Otherwise, false will be returned.
     *
     * @param context The context to start the SupportViewActivity from
     * @param config Optional. Config for views opened from the actions behind the notification
     */
    @MainThread
    public static boolean handlePendingNotificationAction(Context context, @Nullable ElmerenConfig config) {
        // getAndSet(null) consumes the stored action, so a second call returns false until another
        // action is stored.
        NotificationAction notificationAction = (NotificationAction) NotificationDisplay.lastNotificationId.getAndSet(null);
        if (notificationAction == null) {
            logDebug("No pending notification action to handle");
            return false;
        }

        // The action's path opens like any other page; if createSupportViewIntent returns null
        // nothing opens, but true is still returned.
        openPage(context, notificationAction.path, config);
        return true;
    }

    /**
     * Determine if a notification is available to handle.
     */
    public static boolean hasPendingNotificationAction() {
        // Only peeks; unlike handlePendingNotificationAction it does not consume the action.
        return NotificationDisplay.lastNotificationId.get() != null;
    }

    /**
     * Set a handler for SDK events.
     */
    public static void setEventListener(@Nullable ElmerenEventListener listener) {
        logInfo("Registering event listener");
        // Replaces any previous listener; null removes it.
        eventListener = listener;
    }

    /**
     * Set whether the application is currently in the foreground.
     * It is recommended to tie this to the application lifecycle events.
     * @param inForeground true if the application is in the foreground, false otherwise
     */
    public static void setIsInForeground(boolean inForeground) {
        // The network callback and notification state are handled on every call, but the trackers
        // are touched only when the value actually changes.
        boolean changed = isInForeground != inForeground;
        isInForeground = inForeground;

        // Only listen for network changes while in the foreground
        if (inForeground) {
            // networkCallbackRegistered makes this idempotent, so repeated foreground calls do not
            // stack callbacks.
            registerNetworkCallback();
        } else {
            // Clear pending notification state when going to the background
            NotificationDisplay.pendingId.set(null);
            NotificationDisplay.lastNotificationId.set(null);

            // Unregister the network callback if it was registered (post-initialize)
            if (initialized && connectivityManager != null && networkCallback != null && networkCallbackRegistered) {
                // Connectivity is not tracked in the background; the next foreground registration
                // runs updateNetworkType again.
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallbackRegistered = false;
            }
        }

        if (changed) {
            logInfo("isInForeground changed: " + isInForeground);
            if (sessionTracker != null) {
                // Each tracker keeps its own copy of the foreground flag, updated here before its
                // start or stop logic runs.
                sessionTracker.isInForeground = isInForeground;
                if (isInForeground) {
                    sessionTracker.start();
                } else if (sessionTracker.isScheduled && (!isInForeground || !sessionTracker.hasNetwork || sessionTracker.isFetched)) {
                    sessionTracker.isScheduled = false;
                    sessionTracker.handler.removeCallbacks(sessionTracker.fetchRunnable);
                }
            }
            if (eventQueue != null) {
                // schedulePoll(false) resumes regular polling; in this class the true variant is
                // used only for the immediate poll after a notification.
                eventQueue.isEnabled = isInForeground;
                if (isInForeground) {
                    eventQueue.schedulePoll(false);
                } else {
                    eventQueue.stopPolling();
                }
            }
            if (retentionTracker != null) {
                retentionTracker.isInForeground = isInForeground;
                if (isInForeground) {
                    // The timer restarts only for a logged-in session with network, and only when
                    // it is neither running nor recording.
                    if (!retentionTracker.isTimerRunning && retentionTracker.isLoggedIn && isInForeground
                            && retentionTracker.hasNetwork && !retentionTracker.isRecording) {
                        retentionTracker.startTimer();
                    }
                } else {
                    retentionTracker.stopTimer();
                }
            }
            if (pushTokenRegistrar != null) {
                // Locks the registrar as registerPushToken does, so its flags and token are not
                // changed concurrently.
                synchronized (pushTokenRegistrar) {
                    pushTokenRegistrar.isInForeground = isInForeground;
                    if (isInForeground) {
                        // registerIfNeeded is called on every return to the foreground.
                        pushTokenRegistrar.registerIfNeeded();
                    }
                }
            }
        }
    }

    /**
     * Set the language code.
     */
    public static void setLanguage(String newLanguage) {
        language = newLanguage;
    }

    /**
     * Set the current player.
     */
    public static void setPlayer(@Nullable ElmerenPlayer player) {
        // Changing the player can start, restart or stop the session through updatePlayerIdentity.
        currentPlayer = player;
        updatePlayerIdentity();
    }

    /**
     * Enable or disable privacy mode.
     * When enabled, sensitive device metadata (e.g. carrier) is excluded from metadata payloads.
     * @param enabled true to enable privacy mode, false to disable
     */
    public static void setPrivacyMode(boolean enabled) {
        // Takes effect on the next getMetadata call; an open support screen keeps the metadata it
        // was started with.
        privacyMode = enabled;
    }

    /**
     * Set the signed metadata token.
     */
    public static void setSignedMetadataToken(@Nullable String token) {
        // The token's payload can carry a player ID, which takes precedence over setPlayer's ID in
        // updatePlayerIdentity.
        signedMetadataToken = token;
        updatePlayerIdentity();
    }

    /**
     * Set the tags, replacing any existing tags.
     */
    public static void setTags(@NonNull Set<String> newTags) {
        // Stores a copy, so later changes to the caller's set are not seen.
        tags = new HashSet<>(newTags);
    }

    /**
     * Set whether the player is considered a young player.
     */
    public static void setYoungPlayer(boolean value) {
        // Also forces _privacyMode into metadata and hides the carrier.
        youngPlayer = value;
    }

    ///////////////////////////////////////////////////////////////////////////
    // HELPER METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Add a single field.
     * Does not replace existing name/value pairs.
     * If the same key is used twice, only the latest value is kept.
     */
    public static void addField(@NonNull String name, @NonNull Object value) {
        // A key that already exists is overwritten by the new value; other keys remain.
        fields.put(name, value);
    }

    /**
     * Add multiple fields from a map.
     * Does not replace existing name/value pairs.
     * If the same key is used twice, only the latest value is kept.
     */
    public static void addFields(@NonNull Map<String, Object> fields) {
        ElmerenSdk.fields.putAll(fields);
    }

    /**
     * Add a single tag.
     * Does not replace existing tags.
     */
    public static void addTag(@NonNull String tag) {
        // Adding a tag that is already present has no effect because tags is a set.
        tags.add(tag);
    }

    /**
     * Add multiple tags at once.
     * Does not replace existing tags.
     */
    public static void addTags(@NonNull Set<String> newTags) {
        tags.addAll(newTags);
    }

    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE COMPONENTS
    ///////////////////////////////////////////////////////////////////////////

    public static void onNetworkConnectivityChanged(boolean hasConnectivity) {
        // Runs on every update, even when the value has not changed, so each tracker re-evaluates
        // its timers each time.
        logInfo("hasNetworkConnectivity changed: " + hasConnectivity);
        if (sessionTracker != null) {
            sessionTracker.hasNetwork = hasConnectivity;
            if (hasConnectivity) {
                sessionTracker.start();
            } else if (sessionTracker.isScheduled && (!sessionTracker.isInForeground || !hasConnectivity || sessionTracker.isFetched)) {
                sessionTracker.isScheduled = false;
                sessionTracker.handler.removeCallbacks(sessionTracker.fetchRunnable);
            }
        }
        if (eventQueue != null) {
            // The event queue tracks connectivity through isVisible, separately from isEnabled for
            // foreground and isActive for the session.
            eventQueue.isVisible = hasConnectivity;
            if (hasConnectivity) eventQueue.schedulePoll(false);
            else eventQueue.stopPolling();
        }
        if (retentionTracker != null) {
            retentionTracker.hasNetwork = hasConnectivity;
            if (hasConnectivity) {
                // Besides connectivity, the timer needs a logged-in session in the foreground and
                // must be neither running nor recording.
                if (!retentionTracker.isTimerRunning && retentionTracker.isLoggedIn && retentionTracker.isInForeground
                        && hasConnectivity && !retentionTracker.isRecording) {
                    retentionTracker.startTimer();
                }
            } else {
                retentionTracker.stopTimer();
            }
        }
        if (pushTokenRegistrar != null) {
            synchronized (pushTokenRegistrar) {
                pushTokenRegistrar.hasNetwork = hasConnectivity;
                if (hasConnectivity) {
                    pushTokenRegistrar.registerIfNeeded();
                }
            }
        }
    }

    @SuppressLint({"MissingPermission"})
    public static void updateNetworkType() {
        if (connectivityManager == null) {
            return;
        }

        // A null active network means no default network; that is reported as offline with no
        // type.
        android.net.Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            networkType = null;
            onNetworkConnectivityChanged(false);
            return;
        }

        // Check transport type synchronously (API 23+)
        android.net.NetworkCapabilities activeCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (activeCapabilities == null) {
            // When capabilities are unavailable, connectivity is assumed and the type is
            // "unknown".
            networkType = "unknown";
            onNetworkConnectivityChanged(true);
            return;
        }

        boolean hasInternet = activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Transports are checked in the order wifi, cellular, ethernet, so a network with several
        // takes the first match. Connectivity comes from the internet capability alone, e.g. Wi-Fi
        // without it gives type "wifi" yet reports offline.
        if (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            networkType = "wifi";
        } else if (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            networkType = "cellular";
        } else if (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            networkType = "ethernet";
        } else {
            networkType = "other";
        }

        onNetworkConnectivityChanged(hasInternet);
    }

    public static void startSession() {
        // Called by updatePlayerIdentity when a player ID appears or changes; unlike the
        // foreground and network hooks, it starts the retention timer without checking foreground
        // or network.
        sessionActive = true;
        if (eventQueue != null) {
            eventQueue.isActive = true;
            // The saved next poll time is restored before the poll is scheduled.
            eventQueue.restoreNextPollDate();
            eventQueue.schedulePoll(false);
        }
        if (retentionTracker != null) {
            // Clear retention state and cancel its pending timer
            retentionTracker.isLoggedIn = true;
            retentionTracker.elapsedSecs = 0.0;
            retentionTracker.sessionStartDate = null;
            retentionTracker.lastActiveDate = null;
            retentionTracker.lastRecordedDate = null;
            retentionTracker.handler.removeCallbacks(retentionTracker.timerRunnable);
            retentionTracker.startTimer();
        }
        if (pushTokenRegistrar != null) {
            synchronized (pushTokenRegistrar) {
                // Push registration is attempted for every new session, under the registrar lock.
                pushTokenRegistrar.register();
            }
        }
    }

    public static void stopSession() {
        sessionActive = false;
        // Clearing lastPlayerId means the next updatePlayerIdentity with any ID starts a fresh
        // session; updatePlayerIdentity restores it itself when restarting.
        lastPlayerId = null;
        // Pending notification and tapped-action state belong to the ended session and are
        // discarded.
        NotificationDisplay.pendingId.set(null);
        NotificationDisplay.lastNotificationId.set(null);
        if (eventQueue != null) {
            eventQueue.isActive = false;
            eventQueue.stopPolling();
            // Polling is stopped before the queue's state is reset.
            eventQueue.resetState();
        }
        if (retentionTracker != null) {
            // Clear retention state and cancel its pending timer
            retentionTracker.isLoggedIn = false;
            retentionTracker.elapsedSecs = 0.0;
            retentionTracker.sessionStartDate = null;
            retentionTracker.lastActiveDate = null;
            retentionTracker.lastRecordedDate = null;
            retentionTracker.handler.removeCallbacks(retentionTracker.timerRunnable);
        }

        // The old values are captured before zeroing so the listener hears only about counters
        // that actually changed.
        boolean hasUnread = getUnreadMessageCount() != 0;
        boolean hasUnanswered = getUnansweredMessageCount() != 0;

        unreadMessageCount = 0;
        unansweredMessageCount = 0;
        if (hasUnread && eventListener != null) {
            // Callbacks are posted to the main thread, so stopSession may run on any thread while
            // listeners run on the UI thread.
            mainHandler.post(() -> eventListener.onUnreadMessageCountChanged(0));
        }
        if (hasUnanswered && eventListener != null) {
            mainHandler.post(() -> eventListener.onUnansweredMessageCountChanged(0));
        }
    }

    /** Record retention now. */
    public static void recordRetention() {
        if (retentionTracker != null) {
            // Sends immediately regardless of timer state; does nothing before initialize.
            retentionTracker.sendRetention();
        }
    }

    public static void reset() {
        // Clears identity and metadata but keeps app configuration, device ID, push token and the
        // logging and notification flags. The session is stopped directly rather than through
        // updatePlayerIdentity.
        youngPlayer = false;
        privacyMode = false;
        language = null;
        signedMetadataToken = null;
        currentPlayer = null;
        // Clears the collections in place; copies handed out earlier by getTags and getFields are
        // unaffected.
        tags.clear();
        fields.clear();

        if (sessionActive) {
            stopSession();
        }
    }

    public static void updatePlayerIdentity() {
        // The ID comes from the signed token first and from setPlayer's player second; the session
        // is then reconciled against lastPlayerId.
        String newPlayerId = null;

        // Extract player ID from signed metadata token
        if (signedMetadataToken != null && !signedMetadataToken.isEmpty()) {
            // Expects a dot-separated token whose second segment is Base64url-encoded JSON shaped
            // like {metadata: {player: {id}}}; a token with fewer than two segments is skipped.
            String[] parts = signedMetadataToken.split("\\.");

            // Ensure there is a payload part
            if (parts.length >= 2) {
                try {
                    // Decode the payload part (Base64Url)
                    String base64Payload = parts[1];

                    // Decode Base64Url
                    byte[] decodedBytes = Base64.decode(base64Payload, Base64.URL_SAFE);
                    String decodedPayload = new String(decodedBytes, StandardCharsets.UTF_8);

                    // Parse JSON
                    JSONObject payloadJson = new JSONObject(decodedPayload);
                    // optJSONObject and optString return fallbacks instead of throwing, so missing
                    // keys just leave newPlayerId null; malformed Base64 or JSON is caught below.
                    JSONObject metadata = payloadJson.optJSONObject("metadata");
                    if (metadata != null) {
                        JSONObject player = metadata.optJSONObject("player");
                        if (player != null) {
                            String playerId = player.optString("id", "");
                            if (!playerId.isEmpty()) {
                                newPlayerId = playerId;
                            }
                        }
                    }
                } catch (Exception error) {
                    // Ignore errors when extracting player ID from signed metadata
                }
            }
        }

        // Fall back to player.id value
        if (newPlayerId == null && currentPlayer != null && currentPlayer.getId() != null && !currentPlayer.getId().isEmpty()) {
            newPlayerId = currentPlayer.getId();
        }

        // Outcomes: active with last "p1" and new "p2" restarts the session; active with "p1"
        // again does nothing; any ID while inactive starts one; no ID while active stops it; no ID
        // while inactive does nothing.
        boolean playerIdExists = (newPlayerId != null);
        boolean playerIdChanged = sessionActive && playerIdExists && !newPlayerId.equals(lastPlayerId);
        lastPlayerId = newPlayerId;

        if (playerIdChanged) {
            stopSession();
            lastPlayerId = newPlayerId; // Restore after stopSession clears it
            startSession();
        } else if (playerIdExists && !sessionActive) {
            startSession();
        } else if (!playerIdExists && sessionActive) {
            stopSession();
        }
    }

    public static Intent createSupportViewIntent(@NonNull Context context, String startingPage, @Nullable ElmerenConfig config) {
        SupportViewConfiguration supportConfig = null;
        // All three come from initialize; before it, or when the device ID could not be stored, no
        // configuration is built and null is returned.
        if (appId != null && appToken != null && deviceId != null) {
            String languageCode = language;
            // A per-call language overrides the global one; a null config language keeps the
            // global value.
            if (config != null && config.getLanguage() != null) {
                languageCode = config.getLanguage();
            }

            // Metadata is serialized to a JSON string at this moment, so later tag, field or
            // player changes do not reach an intent already created.
            supportConfig = new SupportViewConfiguration(
                appId,
                appToken,
                deviceId,
                startingPage,
                languageCode,
                getMetadata(config).toString(),
                orientation
            );
        }
        if (supportConfig == null) {
            logWarning("supportConfig is null, has initialize() been called?");
            return null;
        }

        // Create parameters for SupportViewActivity
        Intent intent = new Intent(context, SupportViewActivity.class);
        // putExtra with an object requires SupportViewConfiguration to be Parcelable or
        // Serializable.
        intent.putExtra("config", supportConfig);
        return intent;
    }

    ///////////////////////////////////////////////////////////////////////////
    // NAVIGATION
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Open the support page in the WebView.
     */
    public static void openSupport(@NonNull Context context) {
        openSupport(context, null);
    }

    /**
     * Open the support page in the WebView.
     */
    public static void openSupport(@NonNull Context context, @Nullable ElmerenConfig config) {
        // Opens the help center path through the same flow as every other page.
        openPage(context, "/help-center", config);
    }

    /**
     * Open a resource page in the WebView.
     */
    public static void openResource(@NonNull Context context, String handle) {
        openResource(context, handle, null);
    }

    /**
     * Open a resource page in the WebView.
     */
    public static void openResource(@NonNull Context context, String handle, @Nullable ElmerenConfig config) {
        // The handle is appended unencoded, e.g. "faq" gives "/resources/faq".
        openPage(context, "/resources/" + handle, config);
    }

    /**
     * Open the specified page in the WebView.
     */
    public static void openPage(@NonNull Context context, String path, @Nullable ElmerenConfig config) {
        // The intent, and with it the metadata, is built on the calling thread right away, while
        // the activity start is posted to the main thread.
        Intent intent = createSupportViewIntent(context, path, config);
        if (intent != null && context != null) {
            mainHandler.post(() -> {
                context.startActivity(intent);
                logInfo("SDK opened");
                // onSupportOpened is posted again so it runs in a later main-loop message, after
                // startActivity has returned.
                mainHandler.post(() -> {
                    if (eventListener != null) eventListener.onSupportOpened();
                });
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERNAL METHODS
    ///////////////////////////////////////////////////////////////////////////

    public static void onHasSupportInteraction() {
        // Does nothing until registerPushToken has created the registrar.
        if (pushTokenRegistrar != null) {
            pushTokenRegistrar.register();
        }
    }

    public static void registerPushToken(@Nullable String newPushToken, String newPushRegistrationId) {
        // The raw values are stored before change detection, even when nothing changed.
        pushToken = newPushToken;
        pushRegistrationId = newPushRegistrationId;

        if (pushTokenRegistrar == null) {
            pushTokenRegistrar = new PushTokenRegistrar();
            // Before initialize the registrar stays unconfigured; initialize configures it later.
            if (initialized) {
                pushTokenRegistrar.configure(appId, apiDomain, deviceId);
            }
        }

        synchronized (pushTokenRegistrar) {
            // Null-safe equality: the registration ID is compared first, then the token; if both
            // are unchanged it returns without a request. E.g. ID "r1" with token "t1" then "t2"
            // re-registers, while the same ID and token does not.
            boolean tokenChanged = !(newPushRegistrationId == null
                ? pushTokenRegistrar.registrationId == null
                : newPushRegistrationId.equals(pushTokenRegistrar.registrationId));
            if (!tokenChanged) {
                boolean tokenValueChanged = !(newPushToken == null
                    ? pushTokenRegistrar.token == null
                    : newPushToken.equals(pushTokenRegistrar.token));
                if (!tokenValueChanged) return;
            }

            pushTokenRegistrar.registrationId = newPushRegistrationId;
            pushTokenRegistrar.token = newPushToken;
            pushTokenRegistrar.register();
        }
    }

    public static void setFields(Map<String, Object> fields) {
        // Replaces all fields with a copy of the given map.
        ElmerenSdk.fields = new HashMap<>(fields);
    }

    public static void removeTag(String tag) {
        tags.remove(tag);
    }

    public static void removeTags(Set<String> tags) {
        // The parameter shadows the static set, hence the qualified ElmerenSdk.tags.
        ElmerenSdk.tags.removeAll(tags);
    }

    public static void removeField(String name) {
        fields.remove(name);
    }

    public static void removeFields(Set<String> names) {
        for (String name : names) {
            // Names that are not present are skipped silently.
            fields.remove(name);
        }
    }

    public static void removeAllTags() {
        tags.clear();
    }

    public static void removeAllFields() {
        fields.clear();
    }

    public static void requestNotificationPermission(@NonNull Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13; earlier versions need
        // no request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            logInfo("No need to ask for notification permission on pre-Android 13");
            return;
        }

        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            logInfo("Notification permission already granted");
            return;
        }

        // When the system suggests showing a rationale, this method only logs and does not request
        // the permission.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            logInfo("Not asking notification permission, should show rationale");

        } else {
            logInfo("Asking for notification permission");
            // The result arrives in the activity's onRequestPermissionsResult with request code 1.
            mainHandler.post(() -> activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // LOGGING
    ///////////////////////////////////////////////////////////////////////////

    public static void log(@NonNull LogLevel level, String message, @Nullable Throwable throwable) {
        // Non-error levels pass only while logging is enabled; errors are always written, all
        // under the tag "ElmerenSdk".
        if (!loggingEnabled && level != LogLevel.ERROR) return;

        switch (level) {
            case DEBUG:
                if (throwable != null) {
                    Log.d("ElmerenSdk", message, throwable);
                } else {
                    Log.d("ElmerenSdk", message);
                }
                break;
            case INFO:
                if (throwable != null) {
                    Log.i("ElmerenSdk", message, throwable);
                } else {
                    Log.i("ElmerenSdk", message);
                }
                break;
            case WARNING:
                if (throwable != null) {
                    Log.w("ElmerenSdk", message, throwable);
                } else {
                    Log.w("ElmerenSdk", message);
                }
                break;
            case ERROR:
                if (throwable != null) {
                    Log.e("ElmerenSdk", message, throwable);
                } else {
                    Log.e("ElmerenSdk", message);
                }
                break;
        }
    }

    /**
     * Convenience overloads below route through this one without a throwable.
     */
    public static void log(@NonNull LogLevel level, String message) {
        log(level, message, null);
    }

    public static void logDebug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public static void logInfo(String message) {
        log(LogLevel.INFO, message);
    }

    public static void logWarning(String message) {
        log(LogLevel.WARNING, message);
    }

    public static void logError(String message) {
        log(LogLevel.ERROR, message);
    }

    public static void logError(String message, Throwable cause) {
        log(LogLevel.ERROR, message, cause);
    }
}
