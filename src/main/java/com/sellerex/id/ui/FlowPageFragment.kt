/*
 * Base for pages in a flow pager: the root view takes focus ahead of its children, and touching it
 * hides the keyboard and clears focus.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

abstract class FlowPageFragment : ViewPagerPageFragment() {
    /**
     * Null lets the head derive its step from the scroll position.
     */
    open val headProgress: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as? ViewGroup)?.isFocusable = true
        (view as? ViewGroup)?.isFocusableInTouchMode = true

        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        (view as? ViewGroup)?.setOnTouchListener { v: View?, event: MotionEvent? ->
            activity?.let { it.hideKeyboard() }
            activity?.currentFocus?.clearFocus()
            return@setOnTouchListener false
        }

        (view as? ViewGroup)?.apply {
            // Queued on the view rather than run during onViewCreated.
            post(FocusRunnable(this))
        }
    }

    open fun onTabWillBecomeSelected() {}
}
