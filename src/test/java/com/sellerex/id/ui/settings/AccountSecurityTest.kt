/*
 * Tests account security in Settings. Changing the email needs a PIN sent to the old address and
 * then one sent to the new address. Account protection is turned on with recovery codes and a
 * phone, and later turned off. Recovery codes that failed to generate are requested again. The
 * switches and subscription choices end up in the server's profile. The pin helper types the PIN
 * sent to an address and confirms it.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.ui.Social
import com.sellerex.id.ui.enter
import com.sellerex.id.ui.press
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

/** Logs in and opens Settings; each test below gets a fresh SDK in its own class. */
private fun settings(): Social = Social().apply { logIn(); host.press("profile_settings_button", 1000) }

/** Types the PIN the stand-in sent to [to] and goes on. */
private fun Host.pin(to: String) { run(listOf("pin pinEditText $to")); press("positive_button", 1000) }

private fun Host.profile() = JSONObject(server.profile("me@x.com"))

@RunWith(RobolectricTestRunner::class)
class ChangeEmailTest {
    @Test fun changeEmailWithBothPins() {
        val host = settings().host
        host.press("change_email_button", 500)
        host.press("positive_button", 1000)
        host.pin("me@x.com")
        host.enter("emailEditText", "new@x.com")
        host.press("positive_button", 1000)
        host.pin("new@x.com")
        host.press("positive_button", 1500)
        // After the change, the profile is found under the new email, and its identifier holds
        // that email.
        assertEquals("new@x.com", JSONObject(host.server.profile("new@x.com")).getJSONObject("identifier").getString("value"))
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountProtectionTest {
    @Test fun enableWithCodesAndPhoneThenDisable() {
        val host = settings().host
        host.press("account_recovery_button", 1000)
        host.press("positive_button", 1000)
        host.pin("me@x.com")
        host.press("errorOkButton", 500)
        // Recovery codes are listed as lines that start with a bullet and two spaces.
        assertTrue(host.texts().any { it.startsWith("•  ") })
        host.press("copy_to_clipboard_button", 500)
        // Closed by a tap before its 2 s auto-dismiss, which must not run on the gone popup.
        host.press("Codes copied", 2500)
        host.press("codesSavedCheckBoxRow")
        host.press("positive_button", 1000)
        host.enter("phoneEditText", "+1 650 253 0000")
        host.press("positive_button", 1000)
        // The phone PIN goes to the number as entered above, written without spaces.
        host.pin("+16502530000")
        host.press("positive_button", 1500)
        assertEquals(8, host.profile().getJSONObject("accountProtection").getInt("remainingCodes"))
        host.press("positive_button", 1500)
        host.press("account_recovery_button", 1000)
        host.press("deactivate_button", 1000)
        host.press("positive_button", 1000)
        host.pin("me@x.com")
        host.press("positive_button", 1500)
        // Turning protection off removes the accountProtection object from the profile altogether.
        assertTrue(!host.profile().has("accountProtection"))
    }
}

@RunWith(RobolectricTestRunner::class)
class RecoveryCodesRetryTest {
    @Test fun codesThatFailedWhileThePinPageOpenedAreAskedForAgain() {
        val host = settings().host
        // Marking recoveryCodes.generate unavailable makes the request sent as the PIN page opens
        // fail. Clearing it before the PIN is entered lets the request made again after the PIN
        // succeed.
        host.server.unavailable += "recoveryCodes.generate"
        host.press("account_recovery_button", 1000)
        host.press("positive_button", 1000)
        host.server.unavailable.clear()
        host.pin("me@x.com")
        host.press("errorOkButton", 500)
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("•  ") })
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsSwitchesTest {
    @Test fun switchesAndSubscriptionsReachTheServer() {
        val social = settings()
        val host = social.host
        host.press("onlineStatusSwitch", 1000)
        host.press("receiveFriendRequestsSwitch", 1000)
        social.tap("Subscriptions")
        host.press("generalSubscribeSwitch", 1000)
        host.press("consentCheckBox", 1000)
        val p = host.profile()
        // One press on each switch leaves both flags true in the server's profile.
        assertTrue(p.getBoolean("forcedOfflineStatus") && p.getBoolean("blockIncomingFriendRequests"))
        val s = p.getJSONObject("subscriptions")
        // The general subscription and the first scope consent must both be true.
        assertTrue(s.getBoolean("email_marketing_permission") && s.getJSONArray("marketing_scope_consents").getJSONObject(0).getBoolean("scope_consent"))
    }
}
