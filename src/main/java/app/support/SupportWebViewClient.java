/*
 * Replaces the support page with the activity's error layout and hides the spinner and the
 * WebView.
 */
package app.support;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmeren.sdk.android.SupportViewActivity;

/** Shows the connection error in place of the page when the page itself fails to load. */
public final class SupportWebViewClient extends WebViewClient {
    public final SupportViewActivity activity;

    public SupportWebViewClient(SupportViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in images, scripts or frames are ignored, so a page that loaded keeps showing.
        if (!request.isForMainFrame()) return;
        activity.progressSpinner.setVisibility(View.GONE);
        view.setVisibility(View.INVISIBLE);
        activity.errorLayout.setVisibility(View.VISIBLE);
    }
}
