/*
 * Runs the account flows of the bridge through a scripted Host. Each test feeds text lines (bridge
 * calls, taps, waits) to host.run, then checks what the host heard from the SDK, the test server's
 * state or the log. logInAndBind is the shared path: it adds the player on the server, gives the
 * game token and opens the login window, enters the e-mail and PIN through host.logIn, and
 * confirms. Later tests build on that path for reloading an account, logging out and token
 * revocation. The last two tests cover a wrong PIN and calls made with no account.
 */
package com.sellerex.id

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import start.Host

@RunWith(RobolectricTestRunner::class)
class GoOnlineTest {
    @Test fun gameTokenOpensTheSocket() {
        val host = Host {}
        host.run(listOf("bridge setGameAccountToken game-token", "wait 1500"))
        // Giving the game token alone is enough for exactly one socket to be open after the wait.
        assertEquals(1, host.server.openSockets())
    }
}

/**
 * This is an Array, so callers spread it into listOf with *. The token is given before the login
 * window opens, and the 500 ms wait lets the window show.
 */
val ONLINE_LOGIN = arrayOf("bridge setGameAccountToken game-token", "bridge openWindow login \"\"", "wait 500")

/** A player with an account logs in and binds this game; the host answers accountBound. */
fun Host.logInAndBind(email: String) {
    server.addPlayer(email, "Anna")
    run(listOf(*ONLINE_LOGIN))
    logIn(email)
    run(listOf("tap okButton", "wait 1000"))
}

@RunWith(RobolectricTestRunner::class)
class LoginBindTest {
    @Test fun loginWithPinBindsTheGame() {
        val host = Host {}
        host.logInAndBind("a@b.c")
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("bindAccount(") })
        // The bridge is called by reflection through host.bridgeClass. One bound account is
        // expected.
        assertEquals(1, host.bridgeClass.getMethod("getAccountsCount").invoke(host.bridge))
    }
}

@RunWith(RobolectricTestRunner::class)
class LoadAccountTest {
    @Test fun secondLoginLoadsTheBoundGame() {
        val host = Host {}
        host.logInAndBind("a@b.c")
        // The bind screen is confirmed, and then the login window is opened again on top of the
        // bound account.
        host.run(listOf("tap okButton", "wait 1000", "bridge openWindow login \"\"", "wait 500"))
        (host.find("profileList") as RecyclerView).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        host.run(listOf("wait 500", "tap labelView", "wait 500"))  // "Other accounts: Log in"
        host.logIn("a@b.c")
        host.run(listOf("tap okButton", "wait 1000"))
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("loadAccount(a@b.c, ") })
    }
}

@RunWith(RobolectricTestRunner::class)
class LogOutTest {
    @Test fun logOutScidLogsOut() {
        val host = Host {}
        host.logInAndBind("a@b.c")
        host.run(listOf("bridge logOutScid", "wait 500"))
        assertTrue(host.heard.toString(), "logOut()" in host.heard)
        // After logOutScid the bridge reports no current account.
        assertEquals(null, host.bridgeClass.getMethod("getCurrentAccount").invoke(host.bridge))
    }
}

@RunWith(RobolectricTestRunner::class)
class UnauthorizedTest {
    @Test fun revokedTokenLogsOut() {
        val host = Host {}
        host.logInAndBind("a@b.c")
        // The tokens are revoked on the server only, so the SDK learns of it from the next profile
        // request.
        host.server.revokeTokens("a@b.c")
        host.run(listOf("bridge requestProfileInfo", "wait 1500"))
        assertTrue(host.heard.toString(), "logOut()" in host.heard)
    }
}

@RunWith(RobolectricTestRunner::class)
class WrongPinTest {
    @Test fun wrongPinShowsTheError() {
        val host = Host {}
        host.server.addPlayer("a@b.c", "Anna")
        host.run(listOf(*ONLINE_LOGIN))
        // The lambda returns whichever of the two values differs from the PIN last mailed, so the
        // entered PIN never matches. For example, a mailed "000000" gets "111111".
        host.logIn("a@b.c") { if (host.server.lastPin(it) == "000000") "111111" else "000000" }
        assertTrue(host.texts().toString(), "Wrong PIN" in host.texts())
        // A wrong PIN must not lead to a bind.
        assertTrue(host.heard.none { it.startsWith("bindAccount(") })
    }
}

@RunWith(RobolectricTestRunner::class)
class NotLoggedInTest {
    @Test fun callsWithoutAnAccount() {
        val host = Host {}
        // With no account logged in, both the claim and the profile request fail. The claim's log
        // line carries null for its token and not_logged_in as its error.
        host.run(listOf("bridge setGameAccountToken game-token", "sdk claimShopItem p1", "bridge requestProfileInfo", "wait 1500"))
        assertTrue(ShadowLog.getLogsForTag("App").any { it.msg == "Shop claim result p1 null not_logged_in" })
        assertTrue(host.heard.toString(), "profileInfoFailed()" in host.heard)
    }
}
