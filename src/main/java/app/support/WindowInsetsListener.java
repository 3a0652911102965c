/*
 * Stores the window's insets on the support activity and sends them to the page whenever they
 * change.
 */
package app.support;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import com.elmeren.sdk.android.SupportViewActivity;

/** Passes the system bar and cutout insets to the support page; the first ones load it. */
public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final SupportViewActivity activity;

    public WindowInsetsListener(SupportViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // The combined mask gives, for each side, the larger of the system bar and cutout insets.
        android.graphics.Insets bars = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        activity.insets = new Rect(bars.left, bars.top, bars.right, bars.bottom);
        activity.sendInsets();
        // Returns the view's default handling, so the insets still take their normal effect on the
        // view.
        return view.onApplyWindowInsets(windowInsets);
    }
}
