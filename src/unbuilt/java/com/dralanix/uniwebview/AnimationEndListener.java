/*
 * Animation callback for a WebViewContainer. When the animation ends, it clears the owner's
 * current animation and reports the end through the owner's BridgeCallback, passing the config
 * name and the callback name given here.
 */
package com.dralanix.uniwebview;

import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final WebViewContainer owner;
    public final boolean hideOnEnd;
    public final String callbackName;

    public AnimationEndListener(WebViewContainer owner, boolean hideOnEnd, String callbackName) {
        this.owner = owner;
        this.hideOnEnd = hideOnEnd;
        this.callbackName = callbackName;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // Cleared first, so the owner holds no animation by the time the status is reported.
        this.owner.animation = null;
        // When the flag is set, only status 12 is sent. Otherwise the container's visibility is
        // set to 4 and then status 13 is sent.
        if (this.hideOnEnd) {
            this.owner.callbacks.notifyStatus(12, this.owner.config.getName(), this.callbackName);
        } else {
            this.owner.container.setVisibility(4);
            this.owner.callbacks.notifyStatus(13, this.owner.config.getName(), this.callbackName);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
