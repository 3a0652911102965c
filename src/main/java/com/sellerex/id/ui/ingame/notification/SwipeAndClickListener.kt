/*
 * Adds click detection on top of swipe-to-dismiss. Every touch event goes to
 * SwipeDismissTouchListener first. A down records the press point, and an up close to that point
 * calls onClick.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.MotionEvent
import android.view.View

import com.sellerex.id.util.dp

// Passes touches to a swipe-dismiss listener and treats a release close to the press point as a click
internal class SwipeAndClickListener(view: View, onDismiss: () -> Unit, private val onClick: () -> Unit) :
    View.OnTouchListener {
    private var startX: Float = 0f
    private var startY: Float = 0f

    private val swipeListener = SwipeDismissTouchListener(view, onDismiss)

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        event ?: return false

        val handled = swipeListener.onTouch(view, event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val diffX = event.x - startX
                val diffY = event.y - startY
                // Squared distances are compared, so no square root is needed. If 10.dp were 20, a
                // release 12 across and 16 down gives 144 + 256 = 400, which is not above 400, so
                // it counts as a click. The click fires and returns true whatever the swipe
                // listener returned.
                if (diffX * diffX + diffY * diffY <= 10.dp * 10.dp) {
                    onClick()
                    return true
                }
            }
        }
        return handled
    }

}
