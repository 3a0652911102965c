/*
 * Blocks touch events on a view while the owner's touchDisabled flag is set, and lets them through
 * otherwise.
 */
package com.dralanix.uniwebview;

import android.view.MotionEvent;
import android.view.View;

public final class TouchEnabledListener implements View.OnTouchListener {
    public final WebViewContainer owner;

    public TouchEnabledListener(WebViewContainer owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event, and the flag is read on each event, so a change takes
        // effect immediately.
        return this.owner.touchDisabled;
    }
}
