/*
 * Base for the tutorial's text pages: it reads the analytics label from the arguments to record a
 * view when its tab is selected, and routes its button to the parent TutorialFragment's
 * onButtonPress.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ViewPagerPageFragment

internal abstract class TutorialPageFragment : ViewPagerPageFragment() {
    /**
     * Read once on first use; without the argument no view is tracked.
     */
    private val analyticsLabel: String? by lazy { arguments?.getString(ANALYTICS_LABEL) }
    /**
     * Null when the parent is not a TutorialFragment, and then button presses do nothing.
     */
    private val tutorialFragment: TutorialFragment? get() = parentFragment as? TutorialFragment

    override fun onTabSelected() {
        analyticsLabel?.also { SupercellId.sharedServices.analytics.trackView(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every subclass layout needs a view with id button, or this call throws.
        this.view!!.findViewById<Button>(R.id.button).setOnClickListener {
            tutorialFragment?.onButtonPress()
        }
    }

    companion object {
        const val ANALYTICS_LABEL = "analyticsLabel"
    }
}
