/*
 * Navigation fragment with back and close buttons; it hands both buttons to the base class as
 * transition views and lists their ids as shared elements, so that matching buttons can carry over
 * during page changes.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

open class BackNavigationFragment : NavigationBaseFragment() {
    /**
     * Each access looks the button up again and relies on the view existing. Before onCreateView
     * or after the view is destroyed, view!! throws.
     */
    override val backButton: View
        get() = view!!.findViewById<ImageButton>(R.id.navigation_back_button)

    override val closeButton: View
        get() = view!!.findViewById<ImageButton>(R.id.navigation_close_button)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_navigation_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        transitionViews = listOfNotNull(backButton, closeButton)
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        // Read by reflection through getSharedElements()
        @JvmField
        val sharedElements: Set<Int> = setOf (
            R.id.navigation_back_button,
            R.id.navigation_close_button,
        )
    }
}
