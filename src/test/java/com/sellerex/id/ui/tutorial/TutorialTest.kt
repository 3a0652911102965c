/*
 * Walks the host through the tutorial to the authentication screen, then opens the FAQ and checks
 * that tapping a question expands its description.
 */
package com.sellerex.id.ui.tutorial

import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.screen
import com.sellerex.id.view.ExpandableFrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    @Test fun tutorialLeadsToAuthenticationAndFaqRowsExpand() {
        val host = Host()
        // Opening the window shows the tutorial; two Next taps and Skip leave it, and the wait
        // lets the screen change finish before the screen is read.
        host.run(listOf("bridge openWindow \"\" \"\"", "tap Next", "tap Next", "tap Skip", "wait 500"))
        assertTrue(host.screen is AuthenticationFragment.BackStackEntry)
        host.run(listOf("tap faqButton", "wait 300", "tap How do I log in?", "wait 500"))
        assertTrue(host.screen is FaqFragment.BackStackEntry)
        assertTrue((host.find("descriptionContainer") as ExpandableFrameLayout).isExpanded)
    }
}
