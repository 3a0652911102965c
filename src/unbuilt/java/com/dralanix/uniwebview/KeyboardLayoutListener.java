/*
 * Resizes a layout when the visible window area changes height, such as when a soft keyboard opens
 * or closes. It keeps the last orientation and visible height on the FullscreenHelper and compares
 * each global layout pass against them.
 */
package com.dralanix.uniwebview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FullscreenHelper owner;

    public KeyboardLayoutListener(FullscreenHelper owner) {
        this.owner = owner;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int orientation = this.owner.activity.getResources().getConfiguration().orientation;
        Rect visibleFrame = new Rect();
        View view = this.owner.contentView;
        view.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;
        // A rotation only records the new orientation and height as the baseline; no resize
        // happens on that pass.
        if (orientation != this.owner.lastOrientation) {
            this.owner.lastOrientation = orientation;
            this.owner.lastHeight = visibleHeight;
            return;
        }
        // An unchanged height is skipped. lastHeight is updated after requestLayout, so the layout
        // pass that follows does not resize again.
        if (visibleHeight != this.owner.lastHeight) {
            FrameLayout.LayoutParams layoutParams = this.owner.layoutParams;
            float baseHeight = this.owner.baseHeight;
            // Example: view y 0, base height 1000 and a visible frame 700 high give an overflow of
            // 300, so the height becomes 700. With a frame 1200 high, the overflow is clamped to 0
            // and the height stays 1000.
            float bottom = view.getY() + baseHeight;
            int height = view.getRootView().getHeight();
            Rect currentFrame = new Rect();
            view.getWindowVisibleDisplayFrame(currentFrame);
            // Shrink the layout by the part hidden behind the keyboard.
            layoutParams.height = (int) (baseHeight - Math.max(0.0f, (bottom + (height - (currentFrame.bottom - currentFrame.top))) - view.getRootView().getHeight()));
            this.owner.layout.requestLayout();
            this.owner.lastHeight = visibleHeight;
        }
    }
}
