package app.support;

import android.view.View;

import com.elmeren.sdk.android.SupportViewActivity;

/**
 * Runs on the support activity's UI thread. Kind 0: the page is ready, so the spinner goes and the
 * page gets the current insets. Kind 1: closes the activity.
 */
public final class SupportViewTask implements Runnable {
    public final SupportViewActivity activity;
    public final int kind;

    public SupportViewTask(SupportViewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.progressSpinner.setVisibility(View.GONE);
            activity.sendInsets();
        } else {
            activity.finish();
        }
    }
}
