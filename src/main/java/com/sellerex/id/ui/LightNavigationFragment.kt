/*
 * Close-only navigation bar on a light layout whose button springs in on entry. Its id is the only
 * shared element. The internal constructor limits creation to this module.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.springEntry

class LightNavigationFragment internal constructor() : NavigationBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so it is already in place when the base implementation
        // runs.
        transitionViews = listOfNotNull(closeButton)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateEntry(view: View) {
        closeButton?.apply {
            // The spring gets 500 on mobile landscape and 300 elsewhere, the same values as the
            // landscape close variant.
            springEntry(if (this@LightNavigationFragment.resources.isMobileLandscape) 500L else 300L)
        }
    }

    override val closeButton: View?
        get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_close_button)
    }
}
