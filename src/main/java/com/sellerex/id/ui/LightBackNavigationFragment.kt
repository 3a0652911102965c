/*
 * Back and close navigation bar on a light layout. Both buttons are read from the view on each
 * access and become the transition views before the base onViewCreated runs. The class is open so
 * other fragments can extend it.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

internal open class LightBackNavigationFragment : NavigationBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_back_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both getters are typed non-null, so listOf is used and the list always has two entries.
        transitionViews = listOf(backButton, closeButton)

        super.onViewCreated(view, savedInstanceState)
    }

    override val backButton: View
        get() = requireView().findViewById<ImageButton>(R.id.navigation_back_button)

    override val closeButton: View
        get() = requireView().findViewById<ImageButton>(R.id.navigation_close_button)

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }
}
