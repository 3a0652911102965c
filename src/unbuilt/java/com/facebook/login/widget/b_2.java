/*
 * One class implementing several callback interfaces, where the kind in a chooses what create and
 * then do; the other callbacks ignore it. create picks one of three registrar factories by kind.
 * then either reports whether a queued crash report went through, returns a fixed number, or reads
 * a messaging registration reply out of a Bundle. The static helpers each build a message and
 * always throw, and several use sneakyThrow so checked or library-specific exceptions can escape
 * without being declared.
 */
package com.facebook.login.widget;

import transport.ErrorCallback;
import transport.PayloadTransformer;

import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import app.crashlytics.ProcessInfoCollector;

import com.facebook.CallbackManager;
import com.google.android.gms.internal.ads.ua1;
import com.google.android.gms.internal.ads.va1;
import com.google.android.gms.internal.measurement.s5_2;
import com.google.android.gms.internal.play_billing.s2_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.messaging.s_2;

import data.ObjectEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.security.GeneralSecurityException;

import persistence.PersistenceHolder;

import reporting.EncodableEvent;

import requests.RequestAction;

import components.InstanceFactory;

public final class b_2 implements ActivityResultCallback, OnFailureListener, Continuation, ErrorCallback, PayloadTransformer, InstanceFactory {
    // Selects which behaviour the callbacks take.
    public final int a;

    public b_2(int kind) {
        this.a = kind;
    }

    /**
     * The first argument is discarded, so this builds the same object as the one-argument
     * constructor.
     */
    public b_2(Object ignored, int kind) {
        this.a = kind;
    }

    // Static helpers below build their message and throw.

    public static void c() {
        throw sneakyThrow(new ua1());
    }

    public static void d(int capacity, int size) {
        // capacity only sets the builder's starting buffer size and never cuts the text short.
        // Example: d(50, -3) throws "serialized size must be non-negative, was -3".
        String message = new StringBuilder(capacity).append((Object) "serialized size must be non-negative, was ").append(size)
                .toString();
        throw new IllegalStateException(message);
    }

    public static void e(int expected, int found, Object prefix, Object middle) {
        // Parts join in the order prefix, middle, expected. For example, e(2, 3, "Expected ", "at
        // most ") gives "Expected at most 2 parameters found 3".
        String message = "" + prefix + middle + expected + " parameters found " + found;
        throw new IllegalArgumentException(message);
    }

    public static void f(int index, Object source) {
        // A null source throws NullPointerException from toString() instead of the
        // IllegalStateException.
        String message = "Source subfield " + index + " is present but null: " + source.toString();
        throw new IllegalStateException(message);
    }

    public static void g(int value, String prefix) throws InvalidObjectException {
        // Example: g(7, "Bad value ") throws InvalidObjectException with message "Bad value 7.".
        throw new InvalidObjectException(new StringBuilder(prefix).append(value).append('.').toString());
    }

    public static void h(Object first, Object second, String prefix) {
        // Builds the same message as k, but throws IllegalArgumentException where k throws
        // IllegalStateException.
        String message = new StringBuilder(prefix).append(first).append(second).toString();
        throw new IllegalArgumentException(message);
    }

    public static void i(String message) {
        // GeneralSecurityException is checked, so it is thrown through sneakyThrow and this method
        // needs no throws clause.
        throw sneakyThrow(new GeneralSecurityException(message));
    }

    public static void j() {
        throw new ClassCastException();
    }

    public static void k(Object first, Object second, String prefix) {
        String message = new StringBuilder(prefix).append(first).append(second).toString();
        throw new IllegalStateException(message);
    }

    public static void l(String message) {
        throw sneakyThrow(new va1(message));
    }

    public static void m() {
        throw new IllegalStateException();
    }

    public static void n(String message) {
        throw sneakyThrow(new s5_2(message));
    }

    public static void o(String message) {
        throw sneakyThrow(new s2_2(message));
    }

    public static void p(String message) {
        throw new NullPointerException(message);
    }

    public static void q(String message) {
        throw new RuntimeException(message);
    }

    @Override // transport.ErrorCallback
    public void onError(Exception exc) {
    }

    @Override // transport.PayloadTransformer
    public Object apply(Object obj) {
        EncodableEvent event = (EncodableEvent) obj;
        event.getClass();
        ObjectEncoder encoder = s_2.a;
        encoder.getClass();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encoder.encode(event, byteArrayOutputStream);
        } catch (IOException unused) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override // components.InstanceFactory
    public Object create(PersistenceHolder persistenceHolder) {
        // Kind 25 uses factory c and kind 26 uses factory b. Every other kind falls through to
        // factory a.
        switch (this.a) {
            case 25:
                return TransportRegistrar.c(persistenceHolder);
            case 26:
                return TransportRegistrar.b(persistenceHolder);
            default:
                return TransportRegistrar.a(persistenceHolder);
        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        LoginButton.c((CallbackManager.ActivityResultParameters) obj);
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        FirebaseCrashlytics.a(exc);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) throws IOException {
        switch (this.a) {
            case 14:
                boolean z = true;
                // When the task succeeded, the report's file is deleted. The result is still TRUE
                // even if the delete fails; only then is a warning logged.
                if (task.isSuccessful()) {
                    com.google.firebase.crashlytics.internal.common.a_2 report = (com.google.firebase.crashlytics.internal.common.a_2) task.getResult();
                    ProcessInfoCollector.primary.logDebug("Crashlytics report successfully enqueued to DataTransport: " + report.b);
                    File file = report.c;
                    if (file.delete()) {
                        ProcessInfoCollector.primary.logDebug("Deleted report file: " + file.getPath());
                    } else {
                        ProcessInfoCollector.primary.logWarning("Crashlytics could not delete report file: " + file.getPath(), null);
                    }
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                    // A failed task is logged with its exception and gives FALSE. No file is
                    // touched in that case.
                    z = false;
                }
                return Boolean.valueOf(z);
            case 15:
                // Kinds 15 and 16 ignore the task and return fixed values.
                return Integer.valueOf(403);
            case 16:
                return Integer.valueOf(-1);
            default:
                // getResult(IOException.class) rethrows an IOException that the task failed with,
                // rather than wrapping it. A missing bundle is reported as SERVICE_NOT_AVAILABLE.
                Bundle bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);
                if (bundle != null) {
                    // Keys are checked in this order: registration_id first, then unregistered,
                    // then error. The first non-null value among the first two is returned.
                    String string = bundle.getString("registration_id");
                    if (string != null) {
                        return string;
                    }
                    String string2 = bundle.getString("unregistered");
                    if (string2 != null) {
                        return string2;
                    }
                    String string3 = bundle.getString("error");
                    // The "RST" error code is turned into INSTANCE_ID_RESET, while any other error
                    // code is passed on unchanged. A bundle with none of the three keys logs a
                    // warning and is reported as SERVICE_NOT_AVAILABLE.
                    if ("RST".equals(string3)) {
                        RequestAction.throwServiceError("INSTANCE_ID_RESET");
                    } else if (string3 != null) {
                        RequestAction.throwServiceError(string3);
                    } else {
                        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                        RequestAction.throwServiceError("SERVICE_NOT_AVAILABLE");
                    }
                    return null;
                }
                RequestAction.throwServiceError("SERVICE_NOT_AVAILABLE");
                return null;
        }
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so any Throwable leaves without a
        // compile-time check. The helpers write "throw sneakyThrow(...)" so the compiler sees a
        // throw statement even though this call never returns.
        throw (T) thrown;
    }
}
