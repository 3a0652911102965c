/*
 * Static pass-through wrappers over WebView and TracingController platform calls, keeping no
 * state; most forward their arguments and return the platform result unchanged.
 */
package app.gateway;

import android.os.Looper;
import android.webkit.TracingController;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.io.OutputStream;
import java.util.concurrent.Executor;

import w1.UnsupportedFeature;

public abstract class WebViewApiHelper {
    @NonNull
    public static TracingController getTracingController() {
        return TracingController.getInstance();
    }

    @NonNull
    public static ClassLoader getWebViewClassLoader() {
        return WebView.getWebViewClassLoader();
    }

    @NonNull
    public static Looper getWebViewLooper(@NonNull WebView object) {
        return object.getWebViewLooper();
    }

    public static boolean isTracing(@NonNull TracingController tracingController) {
        return tracingController.isTracing();
    }

    /**
     * The platform requires this before any WebView is first created in the process; later calls
     * throw IllegalStateException.
     */
    public static void setDataDirectorySuffix(@NonNull String string) {
        WebView.setDataDirectorySuffix(string);
    }

    public static void throwUnsupported(@NonNull TracingController object, @NonNull UnsupportedFeature unsupportedFeature) {
        // fail() does not return normally
        j0.Checks.fail();
        // If fail() ever returned, throw null would raise a NullPointerException, so this method
        // never completes normally.
        throw null;
    }

    /**
     * The trace data is written to outputStream on executor; false means tracing was not active
     * when called.
     */
    public static boolean stopTracing(@NonNull TracingController tracingController, OutputStream outputStream, @NonNull Executor executor) {
        return tracingController.stop(outputStream, executor);
    }
}
