package com.elmeren.sdk.android;

import org.json.JSONObject;

import app.support.SupportApi;

/**
 * Sends the push token to the support backend (POST https://{apiDomain}/push-token) once the SDK
 * is initialized, in the foreground and online, as the "sendPushToken" policy allows. A send that
 * cannot happen yet, or fails, stays pending for registerIfNeeded(). Callers hold its lock.
 */
public final class PushTokenRegistrar {
    public String registrationId;
    public String token;
    public boolean isInForeground = ElmerenSdk.isInForeground;
    public boolean hasNetwork = true;
    public String appId;
    public String apiDomain;
    public String deviceId;
    public boolean pending = false;

    public synchronized void configure(String appId, String apiDomain, String deviceId) {
        this.appId = appId;
        this.apiDomain = apiDomain;
        this.deviceId = deviceId;
        registerIfNeeded();
    }

    public synchronized void register() {
        pending = true;
        registerIfNeeded();
    }

    public synchronized void registerIfNeeded() {
        if (!pending || apiDomain == null || token == null || !isInForeground || !hasNetwork) return;
        if (!SupportApi.policyAllows("sendPushToken")) return;
        pending = false;
        String sentToken = token;
        String sentType = registrationId;
        SupportApi.executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("token", sentToken);
                body.put("tokenType", sentType);
                SupportApi.post(apiDomain, "/push-token", appId, deviceId, body);
                ElmerenSdk.logInfo("Push token registered");
            } catch (Exception e) {
                ElmerenSdk.logError("Error registering push token", e);
                synchronized (this) {
                    pending = true;
                }
            }
        });
    }
}
