/*
 * Gathers callbacks in one class: each instance holds a kind fixed at construction and an untyped
 * target, and most methods cast target to the single type they need, so an instance works only for
 * the methods matching what it was built with. Notification readers resolve "gcm.n." keys, or
 * their "gcm.notification." spelling, through getRawValue and parse them into numbers, flags, JSON
 * arrays or localized strings. Session methods on a SessionController decide in checkAppForeground
 * and updateSession when startSession runs. Other methods handle task results, WebView messages,
 * menu hover timers, upload reports and Binder requests, where kind picks the call in accept.
 */
package app.gateway;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.webkit.WebView;

import analytics.EventConnector;
import analytics.EventConnectorImpl;

import apioptions.ClientOptions;

import app.bridge.ServiceAdapter;
import app.datastore.ForwardingCollector;
import app.receivers.AppContext;
import app.receivers.ConsentCodes;
import app.receivers.ConsentStatus;
import app.receivers.ErrorEventLogger;
import app.receivers.EventService;
import app.receivers.Logger;
import app.receivers.PersistedState;
import app.receivers.SessionController;
import app.receivers.TaskRunnable;
import app.receivers.UploadCallback;
import app.receivers.UploadService;
import app.receivers.ValueCallable;

import async.ContinuationHandle;

import auth.AuthCallback;
import auth.AuthClient;
import auth.AuthParcels;
import auth.AuthService;
import auth.IdentityClient;
import auth.IdentityService;

import authrequests.AuthRequest;
import authrequests.IdentityRequest;

import boundary.BoundaryCasts;

import branding.BrandingSettings;

import clients.GmsClientBase;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.ads.q5_2;
import com.google.android.gms.internal.ads.rp0;
import com.google.android.gms.internal.ads.tr0;
import com.google.android.gms.internal.ads.xr0;
import com.google.android.gms.internal.measurement.c1_2;
import com.google.android.gms.internal.measurement.m1_2;
import com.google.android.gms.internal.measurement.x_2;
import com.google.android.gms.internal.measurement.zzfb;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import completion.PendingContinuation;

import construction.InstanceFactory;

import credentials.CredentialRegistration;
import credentials.CredentialRequest;

import credentialsapi.CredentialsCallback;
import credentialsapi.CredentialsClient;
import credentialsapi.CredentialsParcels;
import credentialsapi.CredentialsService;

import credentialsrequests.CredentialsQuery;
import credentialsrequests.CredentialsUpdate;

import identitycredential.IdentityCredentialCallback;
import identitycredential.IdentityCredentialClient;
import identitycredential.IdentityCredentialServiceApi;
import identitycredential.IdentityCredentialServiceProxy;

import inject.ValueProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import measurementapi.OnEventCallback;

import menu.CascadingPopup;
import menu.MenuEntry;
import menu.MenuModel;
import menu.ShownMenuInfo;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import outcome.Outcome;
import outcome.OutcomeCompanion;
import outcome.OutcomeFailure;

import parcels.ParcelCodec;

import popup.MenuItemHoverCallback;

import sdk.coroutines.SuspendFunction;
import sdk.coroutines.SuspendInvoker;

import sdkbase.SdkBaseListener;

import storage.EventsDatabaseHelper;
import storage.ThrowHelper;

import supplier.AdapterSupplier;
import supplier.ServiceNode;

import suspension.SuspendState;

import text.StringUtils;

import webmessage.MessagePayload;

/**
 * Multi-purpose handler; {@code kind} selects which behaviour a shared callback performs.
 */
public final class CompositeHandler implements WebMessageListenerBoundaryInterface, ErrorEventLogger, UploadCallback, InstanceFactory, OnCompleteListener, MenuItemHoverCallback, ValueProvider, RemoteCall, AnalyticsEventLogger, SuspendInvoker, AdapterSupplier {
    /**
     * Set once by each constructor; onComplete and accept branch on it, and the int constructor
     * uses 25 to choose the map type. The Bundle constructor always sets 8 and fromCode always 2.
     */
    public final int kind;
    /**
     * Its real type depends on the constructor and on which method is used: a Bundle for the
     * notification readers, a SessionController for the session methods, a Constructor for create,
     * and so on. A mismatched call fails with ClassCastException at the cast.
     */
    public Object target;

    /**
     * Sets only kind and leaves target null; target is a public field, so it can be assigned after
     * construction.
     */
    public CompositeHandler(int i7, boolean flag) {
        this.kind = i7;
    }

    /**
     * True only when either spelling of the "e" key holds exactly "1"; any other text, including
     * "true", gives false, unlike getBoolean. Static, so it reads the given bundle rather than
     * target.
     */
    public static boolean hasNotificationFlag(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Drops the six-character "gcm.n." prefix for log messages, e.g. "gcm.n.event_time" becomes
     * "event_time"; keys in the long "gcm.notification." form come back unchanged.
     */
    public static String stripNotificationPrefix(String str) {
        return str.startsWith("gcm.n.") ? str.substring(6) : str;
    }

    /**
     * Accepts "1" or any casing of "true"; a missing key gives a null raw value, which
     * parseBoolean treats as false.
     */
    public final boolean getBoolean(String str) {
        String rawValue = getRawValue(str);
        return "1".equals(rawValue) || Boolean.parseBoolean(rawValue);
    }

    /**
     * Returns null both when the value is absent or empty and when it is not a valid long, so
     * callers cannot tell those cases apart; the parse failure is only logged. Example: "1650"
     * gives 1650L, "16.5" gives null.
     */
    public final Long getEventTime() {
        String rawValue = getRawValue("gcm.n.event_time");
        if (!TextUtils.isEmpty(rawValue)) {
            try {
                return Long.valueOf(Long.parseLong(rawValue));
            } catch (NumberFormatException e7) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix("gcm.n.event_time") + "(" + rawValue + ") into a long");
            }
        }
        return null;
    }

    /**
     * Appends "_loc_key" to the key, e.g. "gcm.n.title" becomes "gcm.n.title_loc_key", and reads
     * that through getRawValue, so the "gcm.notification." fallback applies to it too.
     */
    public final String getLocKey(String str) {
        return getRawValue(str.concat("_loc_key"));
    }

    /**
     * Reads the "_loc_args" JSON array and converts each element with optString, returning null
     * when the array is missing or malformed; the String[] is returned as Object[] so
     * getLocalizedString can pass it straight to Resources.getString as format arguments.
     */
    public final Object[] getLocArgs(String str) {
        JSONArray jsonArray = getJsonArray(str.concat("_loc_args"));
        if (jsonArray == null) {
            return null;
        }
        int length = jsonArray.length();
        String[] strArr = new String[length];
        for (int i7 = 0; i7 < length; i7++) {
            strArr[i7] = jsonArray.optString(i7);
        }
        return strArr;
    }

    /** Reads a key, falling back to its "gcm.notification." spelling. */
    public final String getRawValue(String str) {
        // Precondition: target must be a Bundle.
        Bundle bundle = (Bundle) this.target;
        // The fallback is tried only for absent keys in the short "gcm.n." form; e.g. with
        // "gcm.n.title" missing but "gcm.notification.title" present, the latter is read. When
        // neither exists the original key is looked up and getString returns null.
        if (!bundle.containsKey(str) && str.startsWith("gcm.n.")) {
            String replace = !str.startsWith("gcm.n.") ? str : str.replace("gcm.n.", "gcm.notification.");
            if (bundle.containsKey(replace)) {
                str = replace;
            }
        }
        return bundle.getString(str);
    }

    public CompositeHandler(int i7) {
        this.kind = i7;
        // Only 25 takes the special branch; every other kind passed here gets a ConcurrentHashMap
        // with initial capacity 16.
        switch (i7) {
            case 25:
                // Access-ordered map
                this.target = new LinkedHashMap(0, 0.75f, true);
                return;
            default:
                this.target = new ConcurrentHashMap(16);
                return;
        }
    }

    @Override
    public Object create() {
        // target must be a Constructor taking no parameters; null passed as the varargs array
        // counts as an empty argument list.
        Constructor constructor = (Constructor) this.target;
        try {
            return constructor.newInstance(null);
        } catch (InstantiationException e7) {
            // An abstract class or interface lands here and is rethrown unchecked with the
            // constructor named in the message.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e7);
        } catch (InvocationTargetException e9) {
            // The exception the constructor itself threw is unwrapped and handed on as the cause,
            // so callers see the real failure rather than the reflection wrapper.
            ThrowHelper.failWithCause("Failed to invoke " + constructor + " with no args", e9.getTargetException());
        } catch (IllegalAccessException e10) {
            ThrowHelper.failOnAccess(e10);
        }
        // Reached only if one of the ThrowHelper calls returns instead of throwing.
        return null;
    }

    /** Keeps only the analytics ("google.c.a.") keys and "from". */
    public Bundle filterBundle() {
        // Copies first and walks the original's key set, so removals from the copy never touch the
        // set being iterated. Example: keys "google.c.a.e", "from" and "gcm.n.title" leave only
        // the first two.
        Bundle bundle = new Bundle((Bundle) this.target);
        for (String str : ((Bundle) this.target).keySet()) {
            if (!str.startsWith("google.c.a.") && !str.equals("from")) {
                bundle.remove(str);
            }
        }
        return bundle;
    }

    @Override
    public Object get() {
        // target is an SdkBaseListener whose get() must yield a Context; each call builds a new
        // helper, nothing is cached here.
        Context context = (Context) ((SdkBaseListener) this.target).get();
        int intValue = Integer.valueOf(EventsDatabaseHelper.SCHEMA_VERSION);
        return new EventsDatabaseHelper(context, "com.google.android.datatransport.events", intValue);
    }

    @Override
    public String[] getSupportedFeatures() {
        // Advertises both features to the WebView side; onPostMessage reads typed payloads only
        // when FeatureSupport reports the array-buffer one.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    /**
     * Forwards the bundle to the target with origin "clx" and name "_ae"; the cast assumes the
     * concrete EventConnectorImpl class.
     */
    @Override
    public void h(Bundle bundle) {
        ((EventConnectorImpl) ((EventConnector) this.target)).logEvent(bundle, "clx", "_ae");
    }

    /**
     * Same contract as getEventTime but for ints: absent, empty or non-numeric text gives null,
     * e.g. "3" gives 3 while "3.0" gives null.
     */
    public Integer getInteger(String str) {
        String rawValue = getRawValue(str);
        if (TextUtils.isEmpty(rawValue)) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(rawValue));
        } catch (NumberFormatException unused) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(str) + "(" + rawValue + ") into an int");
            return null;
        }
    }

    /**
     * Missing or empty values give null silently, while malformed JSON gives null with a warning;
     * each array-based reader below relies on that null to skip the setting.
     */
    public JSONArray getJsonArray(String str) {
        String rawValue = getRawValue(str);
        if (TextUtils.isEmpty(rawValue)) {
            return null;
        }
        try {
            return new JSONArray(rawValue);
        } catch (JSONException unused) {
            Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(str) + ": " + rawValue + ", falling back to default");
            return null;
        }
    }

    /**
     * Expects exactly three entries, a color string for Color.parseColor and two ints, e.g.
     * ["#00FF00", 500, 1000] gives the parsed color, 500 and 1000. Non-numeric entries at
     * positions 1 and 2 become 0 through optInt rather than failing.
     */
    public int[] getLightSettings() {
        JSONArray jsonArray = getJsonArray("gcm.n.light_settings");
        if (jsonArray == null) {
            return null;
        }
        try {
            // A wrong length is raised as JSONException so it shares the first catch and yields
            // null with a warning.
            if (jsonArray.length() != 3) {
                throw new JSONException("lightSettings don't have all three fields");
            }
            // Color.parseColor throws IllegalArgumentException for unknown formats, which the
            // second catch reports with its message; one specific color value is rejected through
            // the same path.
            int parseColor = Color.parseColor(jsonArray.optString(0));
            if (parseColor == -16777216) {
                throw new IllegalArgumentException("Transparent color is invalid");
            }
            int optInt = jsonArray.optInt(1);
            int optInt2 = jsonArray.optInt(2);
            int[] iArr = new int[3];
            iArr[0] = parseColor;
            iArr[1] = optInt;
            iArr[2] = optInt2;
            return iArr;
        } catch (JSONException unused) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". Skipping setting LightSettings");
            return null;
        } catch (IllegalArgumentException e7) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". " + e7.getMessage() + ". Skipping setting LightSettings");
            return null;
        }
    }

    /**
     * str is the package searched for resources and str2 the key. A literal value wins; only when
     * it is empty is the "_loc_key" resource tried, and null tells the caller to use its own
     * default.
     */
    public String getLocalizedString(Resources resources, String str, String str2) {
        String rawValue = getRawValue(str2);
        if (!TextUtils.isEmpty(rawValue)) {
            return rawValue;
        }
        String locKey = getLocKey(str2);
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        // getIdentifier returns 0 when the package has no string resource of that name, which is
        // treated as not found.
        int identifier = resources.getIdentifier(locKey, "string", str);
        if (identifier == 0) {
            Log.w("NotificationParams", stripNotificationPrefix(str2.concat("_loc_key")) + " resource not found: " + str2 + " Default value will be used.");
            return null;
        }
        // Without "_loc_args" the resource text is returned as-is; with them it is used as a
        // format string.
        Object[] locArgs = getLocArgs(str2);
        if (locArgs == null) {
            return resources.getString(identifier);
        }
        try {
            return resources.getString(identifier, locArgs);
        } catch (MissingFormatArgumentException e7) {
            Log.w("NotificationParams", "Missing format argument for " + stripNotificationPrefix(str2) + ": " + Arrays.toString(locArgs) + " Default value will be used.", e7);
            return null;
        }
    }

    /**
     * At least two entries are required, e.g. [0, 300] passes and [300] is rejected; entries are
     * read with optLong, so non-numeric ones become 0 instead of failing.
     */
    public long[] getVibrateTimings() {
        JSONArray jsonArray = getJsonArray("gcm.n.vibrate_timings");
        if (jsonArray == null) {
            return null;
        }
        try {
            if (jsonArray.length() <= 1) {
                throw new JSONException("vibrateTimings have invalid length");
            }
            int length = jsonArray.length();
            long[] jArr = new long[length];
            for (int i7 = 0; i7 < length; i7++) {
                jArr[i7] = jsonArray.optLong(i7);
            }
            return jArr;
        } catch (JSONException | NumberFormatException unused) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.");
            return null;
        }
    }

    /**
     * Only an empty or null origin str is accepted: that path logs an "_err" event under origin
     * "auto" stamped with the current wall-clock time, ignoring str2, while any non-empty origin
     * goes to ThrowHelper.fail.
     */
    @Override
    public void logEvent(Bundle bundle, String str, String str2) {
        boolean empty = TextUtils.isEmpty(str);
        EventService eventService = (EventService) this.target;
        if (empty) {
            eventService.logEventInternal("auto", "_err", bundle, true, true, System.currentTimeMillis());
            return;
        }
        ThrowHelper.fail("Unexpected call on client side");
    }

    @Override
    public void enqueue(MenuModel menuModel, MenuEntry menuEntry) {
        CascadingPopup popup = (CascadingPopup) this.target;
        Handler handler = popup.handler;
        // A null token removes every pending task on the popup's handler, not only those for this
        // menu, so only the latest hover stays scheduled.
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.shownMenus;
        int size = arrayList.size();
        int index = 0;
        // Linear search by identity for the shown entry of menuModel; index becomes -1 when the
        // menu is not shown, and then nothing is posted.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menuModel == ((ShownMenuInfo) arrayList.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        // The entry after the hovered menu is handed to the task, or null when the hovered menu is
        // the last one shown. Example: shown menus [A, B, C] and a hover in B gives next = C.
        index++;
        ShownMenuInfo next = index < arrayList.size() ? (ShownMenuInfo) arrayList.get(index) : null;
        // Posted with the menu as token so cancel() can drop it
        handler.postAtTime(new TaskRunnable(this, next, menuEntry, menuModel, 13, false), menuModel, SystemClock.uptimeMillis() + 200L);
    }

    /**
     * Forwards all arguments unchanged to the UploadService target.
     */
    @Override
    public void report(String str, int i7, Throwable th, byte[] bArr, Map map) {
        ((UploadService) this.target).onUploadResponse(str, i7, th, bArr, map);
    }

    @Override
    public Object invoke(SuspendFunction suspendFunction, ContinuationHandle continuation) {
        // Collects the target's flow into a ForwardingCollector around suspendFunction; if
        // collection suspends, the suspension marker must be returned so the caller suspends too,
        // otherwise completion is reported as Unit.
        Object e7 = ((BrandingSettings) this.target).collectInto(new ForwardingCollector(suspendFunction, 0), continuation);
        return e7 == SuspendState.COROUTINE_SUSPENDED ? e7 : Unit.INSTANCE;
    }

    @Override
    public void onComplete(Task task) {
        // Kind 10 resumes a PendingContinuation held in target; every other kind expects a
        // RegistrationIntentService waiting for a token.
        int i7 = this.kind;
        Object obj = this.target;
        switch (i7) {
            case 10:
                PendingContinuation pending = (PendingContinuation) obj;
                // The exception is checked before cancellation, so a failed task resumes with an
                // OutcomeFailure and only an exception-free cancelled task cancels the
                // continuation.
                Exception exception = task.getException();
                if (exception == null) {
                    if (task.isCanceled()) {
                        pending.cancel(null);
                        return;
                    } else {
                        OutcomeCompanion companion = Outcome.COMPANION;
                        pending.resumeWith(task.getResult());
                        return;
                    }
                }
                OutcomeCompanion companion2 = Outcome.COMPANION;
                pending.resumeWith(new OutcomeFailure(exception));
                return;
            default:
                // A failed or cancelled token fetch is only logged, and a successful null result
                // is ignored, so nothing is written in either case.
                if (!task.isSuccessful()) {
                    Log.w("FirebaseRegService", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                String str = (String) task.getResult();
                if (str != null) {
                    RegistrationIntentService.writeTokenToInternalStorage((RegistrationIntentService) obj, str);
                    return;
                }
                return;
        }
    }

    @Override
    public void onPostMessage(WebView webView, InvocationHandler invocationHandler, Uri uri, boolean z10, InvocationHandler invocationHandler2) {
        // The message arrives as an InvocationHandler and must be cast to the boundary interface
        // before its ports or payload can be read.
        WebMessageBoundaryInterface webMessageBoundaryInterface = (WebMessageBoundaryInterface) BoundaryCasts.castTo(WebMessageBoundaryInterface.class, invocationHandler);
        InvocationHandler[] ports = webMessageBoundaryInterface.getPorts();
        // Each port is wrapped in its own ServiceAdapter of kind 10 holding the port as delegate,
        // keeping the order of the ports array.
        ServiceAdapter[] serviceAdapterArr = new ServiceAdapter[ports.length];
        for (int i9 = 0; i9 < ports.length; i9++) {
            ServiceAdapter serviceAdapter = new ServiceAdapter(10, false);
            serviceAdapter.delegate = (WebMessagePortBoundaryInterface) BoundaryCasts.castTo(WebMessagePortBoundaryInterface.class, ports[i9]);
            serviceAdapterArr[i9] = serviceAdapter;
        }
        MessagePayload payload = null;
        // With array-buffer support the typed payload is read: type 0 gives a string payload, type
        // 1 a byte payload, and any other type leaves payload null so the message is dropped.
        // Without it only the legacy string data exists.
        if (FeatureSupport.ARRAY_BUFFER.isSupported()) {
            WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface = (WebMessagePayloadBoundaryInterface) BoundaryCasts.castTo(WebMessagePayloadBoundaryInterface.class, webMessageBoundaryInterface.getMessagePayload());
            int type = webMessagePayloadBoundaryInterface.getType();
            if (type != 0) {
                if (type == 1) {
                    byte[] asArrayBuffer = webMessagePayloadBoundaryInterface.getAsArrayBuffer();
                    payload = new MessagePayload(asArrayBuffer);
                }
            } else {
                String asString = webMessagePayloadBoundaryInterface.getAsString();
                payload = new MessagePayload(asString);
            }
        } else {
            String data = webMessageBoundaryInterface.getData();
            payload = new MessagePayload(data);
        }
        if (payload != null) {
            IsomorphicObjectBoundaryInterface replyProxy = (JsReplyProxyBoundaryInterface) BoundaryCasts.castTo(JsReplyProxyBoundaryInterface.class, invocationHandler2);
            ReplyProxyPeer replyProxyPeer = (ReplyProxyPeer) replyProxy.getOrCreatePeer(new ValueCallable(replyProxy, 3));
            q5_2 q5_2Var = (q5_2) ((xr0) this.target).a;
            HashMap hashMap = (HashMap) q5_2Var.e;
            int payloadType = payload.type;
            // Only string payloads go on; a byte payload throws IllegalStateException out of the
            // callback instead of being ignored.
            if (payloadType != 0) {
                String message = StringUtils.appendAll(new StringBuilder("Wrong data accessor type detected. "), payloadType != 0 ? payloadType != 1 ? "Unknown" : "ArrayBuffer" : "String", " expected, but got ", "String");
                throw new IllegalStateException(message);
            }
            try {
                // Expects {"method": ..., "data": {"adSessionId": ...}}; a missing field throws
                // JSONException, which is caught and logged. Example:
                // {"method":"finishSession","data":{"adSessionId":"s1"}} calls a() on the entry
                // stored under "s1" and removes it.
                JSONObject jSONObject = new JSONObject(payload.text);
                String string = jSONObject.getString("method");
                String string2 = jSONObject.getJSONObject("data").getString("adSessionId");
                // Method names other than these two are parsed and then ignored.
                if (string.equals("startSession")) {
                    q5_2.h(q5_2Var, string2);
                } else if (string.equals("finishSession")) {
                    tr0 tr0Var = (tr0) hashMap.get(string2);
                    // Unknown ids are skipped, so a repeated finishSession for the same id does
                    // nothing the second time.
                    if (tr0Var != null) {
                        tr0Var.a();
                        hashMap.remove(string2);
                    }
                }
            } catch (JSONException e7) {
                rp0.n("Error parsing JS message in JavaScriptSessionService.", e7);
            }
        }
    }

    /**
     * Removes only tasks whose token is this menu, which are the ones enqueue posts 200 ms ahead.
     */
    @Override
    public void cancel(MenuModel menuModel, MenuItem menuItem) {
        ((CascadingPopup) this.target).handler.removeCallbacksAndMessages(menuModel);
    }

    /**
     * Registration is idempotent by equals: a callback already paired in zzfbVar.c is skipped with
     * a warning. The list lock covers only that check and the add, so the registration calls below
     * run outside it.
     */
    public void registerEventListener(OnEventCallback callback) {
        zzfb zzfbVar = (zzfb) this.target;
        ArrayList arrayList = zzfbVar.c;
        m1_2 m1_2Var;
        synchronized (arrayList) {
            for (int i7 = 0; i7 < arrayList.size(); i7++) {
                if (callback.equals(((Pair) arrayList.get(i7)).first)) {
                    Log.w("FA", "OnEventListener already registered.");
                    return;
                }
            }
            m1_2Var = new m1_2(callback);
            arrayList.add(new Pair(callback, m1_2Var));
        }
        // When g is present, registration is first tried on the calling thread; any of the listed
        // exceptions, or a null g, falls through to handing a c1_2 to zzfbVar.c.
        if (zzfbVar.g != null) {
            try {
                zzfbVar.g.registerOnMeasurementEventListener(m1_2Var);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException unused) {
                Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        zzfbVar.c(new c1_2(zzfbVar, m1_2Var, 3));
    }

    /**
     * Runs on the worker thread. When the stored session has expired as of now it marks a new
     * session pending, and only if this process is currently foreground does it start one at once;
     * otherwise the flag waits for updateSession.
     */
    public void checkAppForeground() {
        SessionController controller = (SessionController) this.target;
        controller.checkOnWorkerThread();
        AppContext appContext = (AppContext) controller.host;
        PersistedState prefs = appContext.prefs;
        AppContext.checkPrefs(prefs);
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            PersistedState prefs2 = appContext.prefs;
            AppContext.checkPrefs(prefs2);
            prefs2.newSessionPending.set(true);
            // getMyMemoryState fills the info object for the calling process.
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            // 100 is IMPORTANCE_FOREGROUND
            if (runningAppProcessInfo.importance == 100) {
                Logger logger = appContext.logger;
                AppContext.checkLogger(logger);
                logger.debug.log("Detected application was in foreground");
                startSession(System.currentTimeMillis());
            }
        }
    }

    /**
     * j9 is a wall-clock time in milliseconds. The expiry check runs before lastActiveTime is
     * overwritten with j9; an expired session sets the pending flag and resets the session store,
     * and lastActiveTime is updated on every call.
     */
    public void updateSession(long j9) {
        SessionController controller = (SessionController) this.target;
        controller.checkOnWorkerThread();
        controller.checkInitialized();
        AppContext appContext = (AppContext) controller.host;
        PersistedState prefs = appContext.prefs;
        AppContext.checkPrefs(prefs);
        if (prefs.isSessionExpired(j9)) {
            AppContext.checkPrefs(prefs);
            prefs.newSessionPending.set(true);
            appContext.sessionStore().reset();
        }
        AppContext.checkPrefs(prefs);
        prefs.lastActiveTime.set(j9);
        // The flag may also come from an earlier checkAppForeground call that did not start a
        // session, so a session can start here even when it had not expired at j9.
        if (prefs.newSessionPending.get()) {
            startSession(j9);
        }
    }

    /**
     * Nothing happens while the app context is disabled; the pending flag then stays set, so a
     * later updateSession tries again.
     */
    public void startSession(long j9) {
        SessionController controller = (SessionController) this.target;
        controller.checkOnWorkerThread();
        AppContext appContext = (AppContext) controller.host;
        if (!appContext.isEnabled()) {
            return;
        }
        PersistedState prefs = appContext.prefs;
        AppContext.checkPrefs(prefs);
        prefs.lastActiveTime.set(j9);
        // The log line uses elapsed realtime, the monotonic clock since boot, while every stored
        // and logged value uses j9.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Logger logger = appContext.logger;
        AppContext.checkLogger(logger);
        logger.debug.logValue(elapsedRealtime, "Session started, time");
        // The session id is j9 in whole seconds, e.g. j9 = 1234567890123 gives 1234567890, so two
        // starts within the same second share an id.
        long sessionId = j9 / 1000L;
        Long valueOf = sessionId;
        EventService eventService = appContext.eventService;
        AppContext.checkComponent(eventService);
        // The same id is written as user property "_sid", saved in prefs and sent with the "_s"
        // event; the pending flag is cleared only after the id is stored.
        eventService.setUserPropertyInternal(j9, valueOf, "auto", "_sid");
        AppContext.checkPrefs(prefs);
        prefs.sessionId.set(sessionId);
        prefs.newSessionPending.set(false);
        Bundle bundle = new Bundle();
        bundle.putLong("_sid", sessionId);
        AppContext.checkComponent(eventService);
        eventService.logEventAt(j9, bundle, "auto", "_s");
        // A non-empty stored referrer adds a second "_ssr" event carrying it as "_ffr"; otherwise
        // the method ends after "_s".
        String string = prefs.firebaseReferrer.get();
        if (TextUtils.isEmpty(string)) {
            return;
        }
        Bundle bundle2 = new Bundle();
        bundle2.putString("_ffr", string);
        AppContext.checkComponent(eventService);
        eventService.logEventAt(j9, bundle2, "auto", "_ssr");
    }

    @Override
    public Object supply() {
        // Builds a new ServiceAdapter of kind 4 over the node's parent on each call; the parent
        // must be a ServiceNode for the cast to succeed.
        ServiceNode serviceNode = (ServiceNode) this.target;
        return new ServiceAdapter((ServiceNode) serviceNode.parent, 4);
    }

    /**
     * Kind 8 instance for the notification readers. A null bundle is refused: a helper is called
     * with "data" and then null is thrown, raising NullPointerException. The bundle is copied, so
     * later puts and removes on the caller's instance do not reach target.
     */
    public CompositeHandler(Bundle bundle) {
        this.kind = 8;
        if (bundle == null) {
            com.facebook.login.widget.b_2.p("data");
            throw null;
        }
        this.target = new Bundle(bundle);
    }

    /**
     * Keeps clientOptions as target together with the given kind.
     */
    public CompositeHandler(GoogleApi googleApi, ClientOptions clientOptions, int i7) {
        this.kind = i7;
        this.target = clientOptions;
    }

    /**
     * General form: any target with any kind, so the caller must pair them to match the methods it
     * will call.
     */
    public CompositeHandler(Object obj, int i7) {
        this.kind = i7;
        this.target = obj;
    }

    /**
     * Only a single-character code is decoded by ConsentCodes.statusForCode; null, empty or longer
     * strings give UNINITIALIZED, e.g. "1" is decoded while "10" is not. The result has kind 2 and
     * the status as target.
     */
    public static CompositeHandler fromCode(String str) {
        ConsentStatus status = (TextUtils.isEmpty(str) || str.length() > 1) ? ConsentStatus.UNINITIALIZED : ConsentCodes.statusForCode(str.charAt(0));
        return new CompositeHandler(status, 2);
    }

    /**
     * obj is the connected client, obj2 the TaskCompletionSource the callback completes, and
     * target the request. Each parcel is filled in a fixed order, interface token where written,
     * callback binder, then parcelables, because the receiving service reads the fields back in
     * that same order.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        // default precedes 20, 21 and 22 in source, but Java matches by label, so those kinds
        // still reach their own branches and only unlisted kinds use the credentials update call.
        switch (this.kind) {
            case 16: {
                TaskCompletionSource source = (TaskCompletionSource) obj2;
                CredentialRequest request = (CredentialRequest) this.target;
                GmsClientBase client = (IdentityCredentialClient) obj;
                IdentityCredentialCallback callback = new IdentityCredentialCallback(1, source);
                IdentityCredentialServiceApi serviceApi = (IdentityCredentialServiceApi) client.getService();
                // Compliance options built from the client's context are wrapped as ApiMetadata
                // and written after the request.
                ApiMetadata fromComplianceOptions = ApiMetadata.fromComplianceOptions(ComplianceOptions.newBuilder(client.getContext()).build());
                IdentityCredentialServiceProxy proxy = (IdentityCredentialServiceProxy) serviceApi;
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
                int i7 = ParcelCodec.MARKER;
                parcel.writeStrongBinder(callback);
                ParcelCodec.writeParcelable(parcel, request);
                ParcelCodec.writeParcelable(parcel, fromComplianceOptions);
                proxy.transact(6, parcel);
                return;
            }
            case 17: {
                TaskCompletionSource source = (TaskCompletionSource) obj2;
                CredentialRegistration registration = (CredentialRegistration) this.target;
                GmsClientBase client = (IdentityCredentialClient) obj;
                // Kinds 16 and 17 differ only in callback variant (1 or 3), request type and
                // transaction code (6 or 10).
                IdentityCredentialCallback callback = new IdentityCredentialCallback(3, source);
                IdentityCredentialServiceApi serviceApi = (IdentityCredentialServiceApi) client.getService();
                ApiMetadata fromComplianceOptions = ApiMetadata.fromComplianceOptions(ComplianceOptions.newBuilder(client.getContext()).build());
                IdentityCredentialServiceProxy proxy = (IdentityCredentialServiceProxy) serviceApi;
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
                int i9 = ParcelCodec.MARKER;
                parcel.writeStrongBinder(callback);
                ParcelCodec.writeParcelable(parcel, registration);
                ParcelCodec.writeParcelable(parcel, fromComplianceOptions);
                proxy.transact(10, parcel);
                return;
            }
            default: {
                GmsClientBase client = (CredentialsClient) obj;
                TaskCompletionSource source = (TaskCompletionSource) obj2;
                // Callback variant 1 and transaction 12 carry a CredentialsUpdate; kind 22 sends a
                // CredentialsQuery with variant 2 and transaction 13 through the same d1 and v1
                // service calls.
                CredentialsCallback callback = new CredentialsCallback(1, source);
                x_2 service = (CredentialsService) client.getService();
                CredentialsUpdate update = (CredentialsUpdate) this.target;
                Parcel d12 = service.d1();
                int i10 = CredentialsParcels.MARKER;
                d12.writeStrongBinder(callback);
                CredentialsParcels.writeParcelable(d12, update);
                service.v1(12, d12);
                return;
            }
            case 20: {
                GmsClientBase client = (AuthClient) obj;
                TaskCompletionSource source = (TaskCompletionSource) obj2;
                // Kinds 20 and 21 share AuthParcels and the w1 and x1 calls, differing in callback
                // variant (0 or 1), service, request type and transaction code (2 or 1).
                AuthCallback callback = new AuthCallback(0, source);
                x_2 service = (AuthService) client.getService();
                AuthRequest request = (AuthRequest) this.target;
                Parcel w12 = service.w1();
                int i11 = AuthParcels.MARKER;
                w12.writeStrongBinder(callback);
                AuthParcels.writeParcelable(w12, request);
                service.x1(2, w12);
                return;
            }
            case 21: {
                GmsClientBase client = (IdentityClient) obj;
                TaskCompletionSource source = (TaskCompletionSource) obj2;
                AuthCallback callback = new AuthCallback(1, source);
                x_2 service = (IdentityService) client.getService();
                IdentityRequest request = (IdentityRequest) this.target;
                Parcel w13 = service.w1();
                int i12 = AuthParcels.MARKER;
                w13.writeStrongBinder(callback);
                AuthParcels.writeParcelable(w13, request);
                service.x1(1, w13);
                return;
            }
            case 22: {
                GmsClientBase client = (CredentialsClient) obj;
                TaskCompletionSource source = (TaskCompletionSource) obj2;
                CredentialsCallback callback = new CredentialsCallback(2, source);
                x_2 service = (CredentialsService) client.getService();
                CredentialsQuery query = (CredentialsQuery) this.target;
                Parcel d13 = service.d1();
                int i13 = CredentialsParcels.MARKER;
                d13.writeStrongBinder(callback);
                CredentialsParcels.writeParcelable(d13, query);
                service.v1(13, d13);
                return;
            }
        }
    }
}
