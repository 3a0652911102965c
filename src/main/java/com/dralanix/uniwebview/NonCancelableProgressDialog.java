package com.dralanix.uniwebview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Only the back key is blocked. Closing the dialog is left to the code that shows it.
 */
public final class NonCancelableProgressDialog extends ProgressDialog {
    // Back presses are ignored so the dialog stays open.
    @Override // android.app.Dialog
    public final void onBackPressed() {
    }

    public NonCancelableProgressDialog(Context context) {
        super(context);
    }
}
