/*
 * A Runnable that, when run, does one of many small jobs chosen by the integer kind fixed at
 * construction, using its two stored objects as that job's arguments. Most kinds cast the two
 * objects and pass them on to a static helper or a listener. Others complete a task source, grant
 * or deny a web permission request, hand a provider to a waiting handler, or run a callable or
 * runnable with thread settings applied. Two kinds start an activity, and one fetches remote SDK
 * settings over HTTP and stores them. Callers must pair each kind with objects of the exact types
 * that branch casts to, or run() throws ClassCastException.
 */
package com.facebook.login.widget;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.webkit.PermissionRequest;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.SignalCredentialStateResponse;
import androidx.credentials.playservices.controllers.CredentialProviderController;
import androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate.SignalCredentialStateController;

import actions.PostedAction;

import branding.ColorScheme;

import receivers.IntentReceiver;

import app.gateway.CompositeHandler;

import app.support.RetentionTracker;
import app.support.SdkSettings;

import com.facebook.appevents.aam.MetadataViewObserver;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.internal.ads.t_2;
import com.google.android.gms.internal.ads.vc;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.r_2;
import com.dralanix.uniwebview.b0_2;
import com.dralanix.uniwebview.m0_2;
import com.dralanix.uniwebview.m_2;
import com.elmeren.sdk.android.ConfigPreferences;
import com.elmeren.sdk.android.SdkSettingsResponse$DecodeStatus;
import com.elmeren.sdk.android.SupportViewActivity;
import com.elmeren.sdk.android.ElmerenSdk;
import com.unity.androidnotifications.UnityNotificationManager;

import components.DeferredProvider;
import components.PendingProviderSet;

import data.BrandingSettings;

import eventbus.EventPayload;
import eventbus.EventSubscriber;

import futures.ResolvableResult;

import handlers.ProviderHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import requests.RequestAction;

import kotlin.jvm.functions.Function1;

import logging.Logger;

import threads.ThreadSettings;
import threads.ThreadTaskResult;

public final class a_2 implements Runnable {
    /**
     * First argument of the chosen action. With the String-taking constructor it holds that
     * String, such as the address opened by kind 20 or the registry name looked up by kind 8.
     */
    public final Object b;
    // Selects which action run() performs.
    public final int a;
    /**
     * Second argument of the chosen action, cast per kind just like b.
     */
    public final Object c;

    public a_2(int kind, Object first, Object second) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    /**
     * Takes its arguments in the other order but still stores the String in b, so every branch can
     * read the String from b whichever constructor built the object.
     */
    public a_2(int kind, Object second, String first) {
        this.a = kind;
        this.c = second;
        this.b = first;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                // The String in b goes first and the button in c second.
                LoginButton.d((String) this.b, (LoginButton) this.c);
                return;
            case 1:
                CrashlyticsController crashlyticsController = (CrashlyticsController) this.c;
                // Passes Boolean.FALSE as the second argument, whatever the caller supplied.
                crashlyticsController.c((String) this.b, Boolean.FALSE);
                return;
            case 2:
                CrashlyticsCore.h((CrashlyticsCore) this.b, (Map) this.c);
                return;
            case 3:
                CrashlyticsCore.c((CrashlyticsCore) this.b, (Throwable) this.c);
                return;
            case 4:
                // Argument order is swapped compared with kinds 2 and 3: the core object is in c
                // and the String in b.
                CrashlyticsCore.d((CrashlyticsCore) this.c, (String) this.b);
                return;
            case 5:
                ((IntentReceiver) this.b).handleIntent((Intent) this.c);
                return;
            case 6:
                r_2 resultSource = (r_2) this.b;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.c;
                try {
                    // Whatever a() returns completes the task. Any Exception it throws completes
                    // the task with that exception instead, so the task's listeners always get an
                    // outcome. Errors are not caught.
                    taskCompletionSource.setResult(resultSource.a());
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            case 7:
                PermissionRequest permissionRequest = (PermissionRequest) this.b;
                m_2 client = (m_2) this.c;
                Logger logger = Logger.shared;
                try {
                    // The origin host must be non-null and present in the client's allow list g
                    // before anything is granted. All requested resources are then granted
                    // together.
                    String domainOfPermissionRequest = permissionRequest.getOrigin().getHost();
                    if (domainOfPermissionRequest != null && client.g.contains(domainOfPermissionRequest)) {
                        logger.log(3, "Permission domain '" + domainOfPermissionRequest + "' is contained in allow list. Granting...");
                        permissionRequest.grant(permissionRequest.getResources());
                        return;
                    }
                    logger.log(4, "Permission domain '" + domainOfPermissionRequest + "' is not contained in allow list. Deny this request.");
                    logger.log(4, "If you want to allow permission access from this domain, add it through `UniWebView.AddPermissionTrustDomain` first.");
                    // A request from an unlisted host, or one with no host, is denied outright
                    // rather than left pending.
                    permissionRequest.deny();
                    return;
                } catch (Exception e2) {
                    Logger logger2 = Logger.shared;
                    logger2.log(4, "onPermissionRequest failed due to exception: " + e2.getMessage());
                    // Any exception while checking, for example a missing origin, also ends in a
                    // deny, so the request is always answered.
                    permissionRequest.deny();
                    return;
                }
            case 8:
                b0_2 objectRegistry = b0_2.b;
                // getClass() throws NullPointerException if the shared registry is null, before
                // the map is read.
                objectRegistry.getClass();
                m0_2 webViewContainer = (m0_2) objectRegistry.a.get((String) this.b);
                // A name that is not registered only logs. The callback in c is never invoked in
                // that case.
                if (webViewContainer != null) {
                    ((Function1) this.c).invoke(webViewContainer);
                    return;
                }
                Logger logger3 = Logger.shared;
                logger3.log(4, "Did not find the correct web view container for name: " + ((String) this.b) + ". Has it been already destroyed or not yet added?");
                return;
            case 9:
                UnityNotificationManager.a((UnityNotificationManager) this.b, (Integer) this.c);
                return;
            case 10:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.b;
                JobParameters jobParameters = (JobParameters) this.c;
                int i2 = JobInfoSchedulerService.a;
                // Passing false tells the JobScheduler the job is done and should not be
                // rescheduled.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 11:
                CredentialProviderController.a((CredentialManagerCallback) this.b, this.c);
                return;
            case 12:
                SignalCredentialStateController.e((CredentialManagerCallback) this.b, (SignalCredentialStateResponse) this.c);
                return;
            case 13:
                MetadataViewObserver.a((View) this.b, (MetadataViewObserver) this.c);
                return;
            case 14:
                DeferredProvider deferredProvider = (DeferredProvider) this.b;
                Provider provider = (Provider) this.c;
                Object obj = deferredProvider.delegate;
                // Only the first hand-off succeeds. While delegate still holds the NOT_PROVIDED
                // marker, the lock swaps the waiting handler out and stores the provider. Any
                // later attempt goes to the illegal-state helper.
                if (obj == DeferredProvider.NOT_PROVIDED) {
                    synchronized (deferredProvider) {
                        obj = deferredProvider.handler;
                        deferredProvider.handler = null;
                        deferredProvider.delegate = provider;
                    }
                    ((ProviderHandler) obj).onProvided(provider);
                    return;
                }
                RequestAction.throwIllegalState("provide() can be called only once.");
                return;
            case 15:
                PendingProviderSet providerSet = (PendingProviderSet) this.b;
                Provider provider2 = (Provider) this.c;
                synchronized (providerSet) {
                    // While values is still null, providers are queued in pending unresolved. Once
                    // values exists, each new provider is resolved with get() right away and its
                    // result is added. Both paths run under the set's lock.
                    if (providerSet.values == null) {
                        providerSet.pending.add(provider2);
                    } else {
                        providerSet.values.add(provider2.get());
                    }
                }
                return;
            case 16:
                Map.Entry entry = (Map.Entry) this.b;
                EventPayload eventPayload = (EventPayload) this.c;
                ((EventSubscriber) entry.getKey()).onEvent(eventPayload);
                return;
            case 17:
                ThreadSettings threadSettings = (ThreadSettings) this.b;
                Runnable runnable = (Runnable) this.c;
                // Priority and policy are set on the current thread before the wrapped runnable
                // runs, so it runs under them. They stay in force on the thread afterwards.
                android.os.Process.setThreadPriority(threadSettings.priority);
                StrictMode.ThreadPolicy threadPolicy = threadSettings.threadPolicy;
                // A null policy leaves the thread's existing StrictMode policy as it is.
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 18:
                CompositeHandler compositeHandler = (CompositeHandler) this.c;
                Callable callable = (Callable) this.b;
                ResolvableResult result = (ThreadTaskResult) compositeHandler.target;
                try {
                    // The callable's return value or its Exception goes into the result held by
                    // the handler's target, so waiters see either a value or a failure.
                    result.set(callable.call());
                    return;
                } catch (Exception e3) {
                    result.setException(e3);
                    return;
                }
            case 19:
                vc sessionTracker = (vc) this.c;
                String str2 = (String) this.b;
                RetentionTracker retentionTracker = (RetentionTracker) sessionTracker.i;
                ConfigPreferences configPreferences = (ConfigPreferences) sessionTracker.h;
                HttpURLConnection httpURLConnection = null;
                try {
                    // b holds the settings URL. The request is a plain GET with a JSON content
                    // type header.
                    httpURLConnection = (HttpURLConnection) new URL(str2).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    int responseCode = httpURLConnection.getResponseCode();
                    // Only status 200 counts as success. Any other code goes to the failure branch
                    // below.
                    if (responseCode == 200) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            // Lines are joined with no separator between them. Line breaks are
                            // dropped, which does not matter for JSON.
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                        String sb2 = sb.toString();
                        ElmerenSdk.logInfo("Received settings: " + sb2);
                        SdkSettings parse = SdkSettings.parse(sb2);
                        SdkSettingsResponse$DecodeStatus sdkSettingsResponse$DecodeStatus = parse.recordRetentionStatus;
                        SdkSettingsResponse$DecodeStatus sdkSettingsResponse$DecodeStatus2 = SdkSettingsResponse$DecodeStatus.VALID;
                        // Each section of the response is applied only when its decode status is
                        // VALID. Any other status leaves that section's stored config as it was.
                        if (sdkSettingsResponse$DecodeStatus == sdkSettingsResponse$DecodeStatus2) {
                            Double d = parse.recordRetentionAfterSecs;
                            // A null retention value means the setting should be cleared, so the
                            // stored key is removed rather than written as null.
                            if (d == null) {
                                configPreferences.removeConfig("recordRetentionAfterSecs");
                            } else {
                                configPreferences.getClass();
                                configPreferences.putDoubleConfig("recordRetentionAfterSecs", d);
                            }
                            if (retentionTracker != null) {
                                ElmerenSdk.logDebug("setting record retention after secs");
                                retentionTracker.trackAfterSecs = parse.recordRetentionAfterSecs;
                                // A running tracker is rescheduled so the new interval takes
                                // effect at once. A stopped tracker only keeps the value for
                                // later.
                                if (retentionTracker.running) {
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
                                // The reset interval is stored on the tracker without rescheduling
                                // anything.
                                retentionTracker.resetAfterSecs = parse.resetSessionAfterSecs;
                            }
                        }
                        if (parse.settingsPollStatus == sdkSettingsResponse$DecodeStatus2) {
                            Double d3 = parse.settingsPollIntervalSecs;
                            // The next poll time is stored as absolute epoch seconds. For example,
                            // a clock of 1,000,000 ms is 1000.0 s, and an interval of 300 gives
                            // 1300.0. A null, zero or negative interval leaves the stored time
                            // unchanged.
                            if (d3 != null && d3.doubleValue() > 0.0d) {
                                configPreferences.putDoubleConfig("settingsNextPollAt", (System.currentTimeMillis() / 1000.0d) + parse.settingsPollIntervalSecs.doubleValue());
                            }
                        }
                        if (parse.pushTokenStatus == sdkSettingsResponse$DecodeStatus2) {
                            String str3 = parse.sendPushToken;
                            if (str3 != null) {
                                // Only the three listed values are accepted. Any other string is
                                // ignored and the preference keeps its old value.
                                if ("always".equals(str3) || "support-only".equals(parse.sendPushToken) || "never".equals(parse.sendPushToken)) {
                                    String str4 = parse.sendPushToken;
                                    configPreferences.getClass();
                                    String prefixedKey = ConfigPreferences.prefixedKey("sendPushToken");
                                    // A null prefixed key skips the write. apply() saves the edit
                                    // in the background without waiting.
                                    if (prefixedKey != null) {
                                        configPreferences.preferences.edit().putString(prefixedKey, str4).apply();
                                    }
                                }
                            }
                        }
                        if (parse.playerRetentionStatus == sdkSettingsResponse$DecodeStatus2) {
                            String str5 = parse.sendPlayerRetention;
                            if (str5 != null) {
                                // Same three accepted values and same skip-on-null-key rule as for
                                // the push token setting above.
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
                        BrandingSettings brandingSettings = parse.branding;
                        if (brandingSettings != null) {
                            ColorScheme colorScheme = (ColorScheme) brandingSettings.colors;
                            if (colorScheme != null) {
                                // Colors are packed as opaque ARGB from their red, green and blue parts.
                                t_2 textColor = (t_2) colorScheme.textColor;
                                if (textColor != null) {
                                    // Example: with a=0x12, b=0x34 and c=0x56, this gives
                                    // 0xFF000000 | 0x120000 | 0x3400 | 0x56 = 0xFF123456. Note
                                    // that putIntConfig takes the value first and the key second.
                                    configPreferences.putIntConfig(textColor.c | ((textColor.a << 16) | 0xff000000 | (textColor.b << 8)), "textColor");
                                }
                                t_2 accentColor = (t_2) colorScheme.accentColor;
                                if (accentColor != null) {
                                    configPreferences.putIntConfig(accentColor.c | ((accentColor.a << 16) | 0xff000000 | (accentColor.b << 8)), "accentColor");
                                }
                                t_2 backgroundColor = (t_2) colorScheme.backgroundColor;
                                if (backgroundColor != null) {
                                    configPreferences.putIntConfig(backgroundColor.c | ((backgroundColor.a << 16) | 0xff000000 | (backgroundColor.b << 8)), "backgroundColor");
                                }
                                // The status bar style is read from the branding object again. It
                                // is stored only when a color scheme is present.
                                String str7 = (String) parse.branding.statusBarStyle;
                                if (str7 != null) {
                                    configPreferences.putStatusBarStyle(str7);
                                }
                            }
                        }
                        // Marks d only after every section has been applied without an exception.
                        sessionTracker.d = true;
                    } else {
                        ElmerenSdk.logError("Error getting SDK settings, HTTP response code: " + responseCode);
                        // On a non-200 status, e is incremented and c() is called. The catch below
                        // does the same.
                        sessionTracker.e++;
                        sessionTracker.c();
                    }
                } catch (Exception e4) {
                    // An exception thrown partway through parsing lands here after earlier
                    // sections may already be saved, so a partial update is counted as a failure.
                    ElmerenSdk.logError("Error getting SDK settings", e4);
                    sessionTracker.e++;
                    sessionTracker.c();
                } finally {
                    if (httpURLConnection != null) {
                        // The connection is disconnected whatever the outcome, including when it
                        // failed while opening.
                        httpURLConnection.disconnect();
                    }
                }
                return;
            case 20:
                ((SupportViewActivity) this.c).startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) this.b)));
                return;
            default:
                // Any kind not listed above, including negative numbers, ends up here. It starts
                // the intent from the context, then posts a new action of kind 22 to the SDK's
                // main handler.
                Context context = (Context) this.b;
                Intent intent = (Intent) this.c;
                Handler handler = ElmerenSdk.mainHandler;
                context.startActivity(intent);
                ElmerenSdk.logInfo("SDK opened");
                ElmerenSdk.mainHandler.post(new PostedAction(22));
                return;
        }
    }
}
