/*
 * Runs registration from the skipped start page through the email and PIN checks to binding the
 * account, then onboarding up to the profile page. Each bad input is tried first. A malformed
 * email, a wrong PIN and a blank nickname each show their error title, and a 40-character name is
 * cut to 16 characters.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.ui.enter
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.press
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.screen
import com.sellerex.id.ui.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @Test fun registerThenOnboard() {
        val host = Host()
        host.run(listOf("bridge openWindow \"\" \"\"", "tap Skip", "wait 500"))
        host.run(listOf("tap Register", "wait 300"))
        host.press("okButton", 500)
        host.enter("emailEditText", "new@x")
        host.enter("confirmEditText", "new@x")
        host.press("okButton")
        assertEquals("Invalid email", host.text("errorTitleTextView"))
        host.press("errorOkButton")
        host.enter("emailEditText", "new@x.com")
        host.enter("confirmEditText", "new@x.com")
        host.press("acceptMarketingCheckBoxRow")
        host.press("okButton", 1000)
        // The wrong PIN is 000000 unless that is the one actually sent, in which case it is
        // 111111, so the attempt always differs from the real PIN.
        host.enter("pinEditText", "000000".takeIf { it != host.server.lastPin("new@x.com") } ?: "111111")
        host.press("okButton", 1000)
        assertEquals("Wrong PIN", host.text("errorTitleTextView"))
        host.press("errorOkButton")
        host.run(listOf("pin pinEditText new@x.com"))
        host.press("okButton", 1500)
        assertTrue(host.heard.any { it.startsWith("bindAccount(") })
        // The register flow's pages leave the screen with it, also when the profile's answer resets the stack again mid-transition.
        val flow = host.texts()
        host.press("okButton", 2000)
        assertTrue(host.screen is OnboardingFlowFragment.BackStackEntry)
        assertEquals(emptyList<String>(), host.texts().filter { it in flow })
        host.enter("nickname_edit_text", " ")
        host.press("nickname_continue_button", 1000)
        assertEquals("Name too short", host.text("errorTitleTextView"))
        host.press("errorOkButton")
        host.enter("nickname_edit_text", "x".repeat(40))
        assertEquals(16, host.text("nickname_edit_text").length)
        host.press("nickname_continue_button", 1500)
        host.press("profile_continue_button", 1500)
        assertTrue(host.screen is ProfileFragment.BackStackEntry)
        assertEquals(emptyList<String>(), host.texts().filter { it in flow })
    }
}
