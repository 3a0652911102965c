/*
 * Tests the stored-account selector that opens on the login page after a player has logged in
 * once. Picking the account loads it. Forgetting it, once confirmed, leaves no stored account and
 * returns to login. The cross on the current account asks and then logs out. A refused token sends
 * the player back to login with the email filled in. An account that another game also shares is
 * listed only once. The second Host helper builds on the first.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.logInAndBind
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.press
import com.sellerex.id.ui.screen
import com.sellerex.id.ui.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

/** A player who logged in, connected the game and closed the window. */
fun Host.loggedIn() {
    logInAndBind("a@b.c")
    press("okButton", 1000)
}

/** A player who logged in and out again: the selector lists the stored account. */
fun Host.selectorAfterLogOut() {
    loggedIn()
    run(listOf("bridge logOutScid", "wait 500", "bridge openWindow login \"\"", "wait 1000"))
}

@RunWith(RobolectricTestRunner::class)
class PickStoredAccountTest {
    @Test fun pickLoadsTheStoredAccount() {
        val host = Host()
        host.selectorAfterLogOut()
        host.press("profileAccountView", 1000)
        // heard records the calls made back to the game. Only the start of loadAccount is matched,
        // and the list is printed if the check fails.
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("loadAccount(a@b.c, ") })
    }
}

@RunWith(RobolectricTestRunner::class)
class ForgetStoredAccountTest {
    @Test fun forgetDropsTheStoredAccount() {
        val host = Host()
        host.selectorAfterLogOut()
        host.press("deleteAccountButton", 1000)
        assertTrue(host.texts().toString(), "Forget account?" in host.texts())
        host.press("okButton", 1000)
        // The bridge's account count is read by reflection through bridgeClass, and zero means the
        // forgotten account was the only one stored.
        assertEquals(0, host.bridgeClass.getMethod("getAccountsCount").invoke(host.bridge))
        assertTrue(host.screen is LoginFlowFragment.BackStackEntry)
    }
}

@RunWith(RobolectricTestRunner::class)
class LogOutStoredAccountTest {
    @Test fun crossOnTheCurrentAccountLogsOut() {
        val host = Host()
        host.loggedIn()
        host.run(listOf("bridge openWindow login \"\"", "wait 1000"))
        host.press("deleteAccountButton", 1000)
        // On the current account, the cross asks for confirmation under a different title than
        // forgetting does.
        assertTrue(host.texts().toString(), "Please confirm" in host.texts())
        host.press("okButton", 1000)
        assertTrue(host.heard.toString(), "logOut()" in host.heard)
    }
}

@RunWith(RobolectricTestRunner::class)
class ExpiredStoredAccountTest {
    @Test fun pickWithARefusedTokenLogsInAgain() {
        val host = Host()
        host.loggedIn()
        // Marking the login failed with an invalid token before the window opens makes picking the
        // account end in the Time ran out error.
        host.run(listOf("bridge loginFailed login_error_invalid_token", "bridge openWindow login \"\"", "wait 1000"))
        host.press("profileAccountView", 1000)
        assertEquals("Time ran out", host.text("errorTitleTextView"))
        host.press("errorOkButton")
        assertTrue(host.screen is LoginFlowFragment.BackStackEntry)
        assertEquals("a@b.c", host.text("emailEditText"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SharedStoredAccountTest {
    @Test fun storedAccountThatAnotherGameSharesIsListedOnce() {
        val host = Host()
        host.server.addPlayer("a@b.c", "Anna")
        host.run(listOf("othergame a@b.c", "remote ssoLogin true"))
        host.loggedIn()
        host.run(listOf("bridge logOutScid", "wait 500", "bridge preload", "wait 2000", "bridge openWindow login \"\"", "wait 1000"))
        // single fails if the selector fragment is missing or present more than once.
        val selector = (host.topActivity() as MainActivity).supportFragmentManager.fragments.filterIsInstance<ProfileSelectorFragment>().single()
        // Only ProfileRow entries are counted, so other rows in the selector's list don't change
        // the expected total of one.
        assertEquals(host.texts().toString(), 1, selector.rows!!.count { it is ProfileSelectorFragment.ProfileRow })
    }
}
