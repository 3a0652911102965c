/*
 * Handles calls from the support page's JavaScript: page ready, close, opening web links and
 * message count updates. Android runs @JavascriptInterface methods on a background thread, so
 * ready, openExternalPage and messageCountsChanged hand their follow-up work to the main thread.
 * The activity is held weakly and checked for null before use.
 */
package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.elmeren.sdk.android.SupportViewActivity;
import com.elmeren.sdk.android.ElmerenSdk;

import java.lang.ref.WeakReference;

public final class JsBridge {
    /**
     * get() returns null once the activity is collected; this field alone does not keep it alive.
     */
    public final WeakReference<SupportViewActivity> activityRef;

    public JsBridge(SupportViewActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @JavascriptInterface
    public void ready() {
        var activity = activityRef.get();
        if (activity != null) {
            ElmerenSdk.logInfo("Received ready event from SDK");
            activity.pageReady = true;
            activity.runOnUiThread(new SupportViewTask(activity, 0));
        } else {
            ElmerenSdk.logWarning("Received ready event from SDK, but activity is null");
        }
    }

    @JavascriptInterface
    public void close() {
        ElmerenSdk.logInfo("Received close event from SDK");
        // Runs directly on the bridge thread and needs no activity, so it still works after the
        // activity is gone.
        ElmerenSdk.close();
    }

    @JavascriptInterface
    public void openExternalPage(String url) {
        ElmerenSdk.logInfo("Received openExternalPage event from SDK");
        Activity activity = activityRef.get();
        // Only web pages are opened; a page that no app can show is skipped rather than crashing.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme match ignores case, so HTTPS passes; text without a scheme parses to a null
        // scheme and is dropped.
        if (activity != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            activity.runOnUiThread(() -> {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No browser on the device.
                }
            });
        }
    }

    @JavascriptInterface
    public void messageCountsChanged(int unreadMessageCount, int unansweredMessageCount) {
        ElmerenSdk.logInfo("Received messageCountsChanged event from SDK");
        // Both flags are taken before the writes below, which would make them always false. Stored
        // 3 and 0 with incoming 3 and 1 gives false and true.
        boolean isUnreadMessageCountChanged = unreadMessageCount != ElmerenSdk.unreadMessageCount;
        boolean isUnansweredMessageCountChanged = unansweredMessageCount != ElmerenSdk.unansweredMessageCount;
        ElmerenSdk.unreadMessageCount = unreadMessageCount;
        ElmerenSdk.unansweredMessageCount = unansweredMessageCount;
        SupportViewActivity.mainHandler.post(new CountChangeNotifier(
                unreadMessageCount,
                unansweredMessageCount,
                isUnreadMessageCountChanged,
                isUnansweredMessageCountChanged
        ));
    }
}
