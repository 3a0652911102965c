/*
 * Base for onboarding pages, exposing the parent flow's initial name and avatar; both are null
 * under any other parent.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment

abstract class OnboardingFlowPageFragment : FlowPageFragment() {

    open val onboardingFlowFragment get() = parentFragment as? OnboardingFlowFragment

    val initialName get() = onboardingFlowFragment?.initialName
    val avatar get() = onboardingFlowFragment?.avatar
}
