/*
 * Frame layout that decides each touch by the pixel under the finger while its WebViewContainer
 * owner sets interceptTouches. In that mode it takes every touch away from its children. Touches
 * on fully transparent pixels get the default FrameLayout handling. All other touches, including
 * every touch when not intercepting, go to the owner's config.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import logging.Logger;
import text.StringJoiner;

public final class TouchInterceptLayout extends FrameLayout {
    public final WebViewContainer owner;

    public TouchInterceptLayout(Activity activity, WebViewContainer owner) {
        super(activity);
        this.owner = owner;
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.owner.interceptTouches) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        // A fresh bitmap is captured for every event. A container with zero width or height skips
        // sampling.
        if (this.owner.interceptTouches && event != null && this.owner.container.getHeight() > 0 && this.owner.container.getWidth() > 0) {
            Bitmap bitmap = this.owner.captureBitmap(null);
            // Points on or outside the bitmap's edges are not sampled, for example x equal to 0 or
            // to the width, so those touches go to the config.
            if (!(event.getY() <= 0.0f) && !(event.getY() >= bitmap.getHeight()) && !(event.getX() <= 0.0f) && !(event.getX() >= bitmap.getWidth())) {
                int pixel = bitmap.getPixel((int) event.getX(), (int) event.getY());
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int alpha = Color.alpha(pixel);
                StringBuilder builder = StringJoiner.newBuilder("Clicking on color: (", red, ", ", green, ", ");
                builder.append(blue);
                builder.append(") @ ");
                builder.append(alpha);
                Logger.shared.log(1, builder.toString());
                // Fully transparent pixels let the touch pass through.
                if (alpha == 0) {
                    return super.onTouchEvent(event);
                }
            }
        }
        return this.owner.config.onTouchEvent(event);
    }
}
