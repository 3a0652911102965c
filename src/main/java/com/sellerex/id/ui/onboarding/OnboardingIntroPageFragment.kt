/*
 * Intro page that logs a view when selected and moves the flow forward when its continue button is
 * tapped. The button is disabled on tap and enabled again on each selection.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class OnboardingIntroPageFragment : OnboardingFlowPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_onboarding_intro_page, container, false)

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Intro")
        // Re-enabling on each selection undoes the disable from an earlier tap when the user comes
        // back to this page.
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)?.isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)?.setOnClickListener {
            // Disabled before moving on, so a second tap cannot advance the flow twice.
            this.view!!.findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)?.isEnabled = false
            onboardingFlowFragment?.moveToNext()
        }
    }
}
