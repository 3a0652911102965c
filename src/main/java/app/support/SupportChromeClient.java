/*
 * Opens the system file picker for the support page's file inputs. It keeps the page's callback on
 * the activity until the picker's result arrives.
 */
package app.support;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elmeren.sdk.android.SupportViewActivity;

/** File inputs of the support page: the picker's result comes back in onActivityResult (code 100). */
public final class SupportChromeClient extends WebChromeClient {
    public final SupportViewActivity activity;

    public SupportChromeClient(SupportViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The WebView waits for each callback to be answered; an earlier one still open is ended
        // with no files.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), 100);
        } catch (ActivityNotFoundException e) {
            activity.filePathCallback = null;
            // Clearing the callback and returning false tells the WebView that no chooser was
            // shown.
            return false;
        }
        return true;
    }
}
