/*
 * Registers a young player through a trusted adult's e-mail entered twice: a mismatch shows an
 * error, the matching pair brings a mailed PIN, then a bind and the onboarding flow.
 */
package com.sellerex.id.ui.youngplayer

import com.sellerex.id.ui.enter
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.press
import com.sellerex.id.ui.screen
import com.sellerex.id.ui.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class YoungPlayerRegisterTest {
    @Test fun trustedAdultEmailTwice() {
        val host = Host()
        host.run(listOf("config _isYoungPlayer true", "bridge openWindow \"\" \"\"", "tap Skip", "wait 500"))
        host.run(listOf("tap Register", "wait 300"))
        host.press("okButton", 500)
        host.enter("emailEditText", "adult@x.com")
        host.enter("confirmEditText", "adult@y.com")
        host.press("okButton")
        // The confirmation differs from the e-mail, so the form stops with this error instead of
        // moving on.
        assertEquals("Emails differ", host.text("errorTitleTextView"))
        host.press("errorOkButton")
        host.enter("confirmEditText", "adult@x.com")
        host.press("okButton", 1000)
        host.run(listOf("pin pinEditText adult@x.com"))
        host.press("okButton", 1500)
        assertTrue(host.heard.any { it.startsWith("bindAccount(") })
        host.press("okButton", 2000)
        assertTrue(host.screen is OnboardingFlowFragment.BackStackEntry)
    }
}
