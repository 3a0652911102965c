/*
 * Follows one player through Settings. The player logs in from the skipped start page, and a tap
 * on plain text in the panel keeps the profile open. The player then renames, toggles the online
 * status and logs out. Reopening the window lands on the stored-account selector, whose close
 * button dismisses the window.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.view.Switch
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.enter
import com.sellerex.id.ui.press
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.screen
import com.sellerex.id.ui.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test fun settingsEditNicknameAppearOnlineAndLogOut() {
        val host = Host()
        host.server.addPlayer("me@x.com", "Mee")
        host.run(listOf("bridge openWindow \"\" \"\"", "tap Skip", "wait 500"))
        host.press("loginButton", 500)
        host.logIn("me@x.com")
        host.press("okButton", 1500)
        host.press("okButton", 2000)
        // A tap inside the panel or a dialog's box, on no control, closes neither; one outside closes the window.
        host.press("online_status_text")
        assertTrue(host.screen is ProfileFragment.BackStackEntry)
        host.press("profile_settings_button", 1000)
        assertTrue(host.text("versionLabel").startsWith("Version "))
        host.press("change_name_button", 500)
        host.press("Change name")
        host.enter("nickname_edit_text", "Renamed")
        host.press("continue_button", 1500)
        assertEquals("Renamed", SupercellId.sharedServices.profile.state?.profile?.name)
        // The switch's state before the press equals forcedOfflineStatus after it, because turning
        // online off means forcing offline.
        val wasOnline = (host.find("onlineStatusSwitch") as Switch).isChecked
        host.press("onlineStatusSwitch", 1500)
        assertEquals(wasOnline, SupercellId.sharedServices.profile.state?.profile?.forcedOfflineStatus)
        host.press("logOutButton", 500)
        host.press("okButton", 2000)
        host.run(listOf("bridge openWindow \"\" \"\"", "wait 1000"))
        // After logging out, the window opens on the selector rather than the login page.
        assertTrue(host.screen is ProfileSelectorFragment.BackStackEntry)
        host.press("close_panel")
        // Closing the panel reports windowDidDismiss() back to the game.
        assertTrue("windowDidDismiss()" in host.heard)
    }
}
