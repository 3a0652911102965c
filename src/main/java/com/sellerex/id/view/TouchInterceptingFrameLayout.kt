/*
 * A FrameLayout that lets an owner-supplied callback decide, per motion event, whether to take the
 * touch stream away from its children.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchInterceptingFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /** Returns **true if the event should be intercepted**
     * For certain Motion Events
     */
    var touchInterceptor : ((TouchInterceptingFrameLayout, MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A true result intercepts immediately. Otherwise, or when no interceptor is set,
        // FrameLayout's default decision applies.
        touchInterceptor?.let {
            if (it.invoke(this, ev)) return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
