/*
 * Button handler for JavaScript alert or confirm dialogs. It closes the dialog and then settles
 * the JsResult according to the action code it was built with.
 */
package com.dralanix.uniwebview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    /**
     * Action code: 1 cancels the result, while 0 and every other value confirm it.
     */
    public final int action;
    public final JsResult result;

    public JsResultClickListener(JsResult result, int action) {
        this.action = action;
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        // Each branch dismisses first, and a null result leaves only the dismissal. For example,
        // action 2 fails both tests and confirms, just like 0.
        if (action != 0) {
            if (action != 1) {
                dialog.dismiss();
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            }
            dialog.dismiss();
            JsResult jsResult = this.result;
            if (jsResult != null) {
                jsResult.cancel();
                return;
            }
            return;
        }
        dialog.dismiss();
        JsResult jsResult = this.result;
        if (jsResult != null) {
            jsResult.confirm();
        }
    }
}
