/*
 * A navigation bar whose only transition-driven view is the close button. That button is the
 * single entry of transitionViews and of the companion's shared-element set, and it springs in on
 * the ENTER transition.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.springEntry

internal class NavigationFragment : NavigationBaseFragment() {
    companion object {
        @JvmField
        val sharedElements = setOf(
            R.id.navigation_close_button
        )
    }

    override fun animateEntry(view: View) {
        closeButton?.let {
            val resources = resources
            // The spring lasts 500 ms in mobile landscape and 300 ms otherwise.
            val duration = if (resources.isMobileLandscape) 500L else 300L
            it.springEntry(duration)
        }
    }

    override val closeButton: View? get() {
        // Looked up on each access. view!! throws if it is read while no view exists.
        return view!!.findViewById<ImageButton>(R.id.navigation_close_button)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val closeButton = this.closeButton
        // listOfNotNull gives an empty list when the layout has no close button, so transitions
        // then fade nothing.
        transitionViews = listOfNotNull(closeButton)

        super.onViewCreated(view, savedInstanceState)
    }
}
