/*
 * On any click, asks the SDK to close; the clicked view is ignored.
 */
package app.support;

import android.view.View;

import com.elmeren.sdk.android.ElmerenSdk;

/** The support activity's close button. */
public final class CloseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ElmerenSdk.close();
    }
}
