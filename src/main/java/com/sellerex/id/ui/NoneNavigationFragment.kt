/*
 * Navigation fragment that inflates fragment_navigation_none. Its shared-element set is empty and
 * it never fills transitionViews, so inherited fades change no views and only complete their
 * deferreds.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

internal class NoneNavigationFragment : NavigationBaseFragment() {
    companion object {
        @JvmField
        val sharedElements = setOf<Int>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_navigation_none, container, false)
}
