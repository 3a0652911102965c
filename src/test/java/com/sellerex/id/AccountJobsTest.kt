package com.sellerex.id

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import start.Host

/** The view named [id] that lies on screen (a pager keeps its neighbour pages laid out beside it). */
fun Host.onScreen(id: String): View {
    val root = topWindow()!!
    val key = root.resources.getIdentifier(id, "id", root.context.packageName)
    fun walk(v: View): View? = if (v.id == key && IntArray(2).also(v::getLocationOnScreen)[0] in 0 until root.width) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
    return walk(root)!!
}

fun Host.tapOnScreen(id: String) { onScreen(id).performClick(); run(listOf("wait 1000")) }  // drawing moves the pager on

/** Logs in through the login flow as a player does: e-mail, the PIN the stand-in mailed, then confirm. */
fun Host.logIn(email: String, pin: (String) -> String = { server.lastPin(it)!! }) {
    tapOnScreen("okButton")
    (onScreen("emailEditText") as EditText).setText(email)
    tapOnScreen("okButton")
    ((onScreen("pinEditText") as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
        .first { it is EditText } as EditText).setText(pin(email))
    tapOnScreen("okButton")
}

@RunWith(RobolectricTestRunner::class)
class GoOnlineTest {
    @Test fun gameTokenOpensTheSocket() {
        val host = Host {}
        host.run(listOf("bridge setGameAccountToken game-token", "wait 1500"))
        assertEquals(1, host.server.openSockets())
    }
}

val ONLINE_LOGIN = arrayOf("bridge setGameAccountToken game-token", "bridge openWindow login \"\"", "wait 500")

/** A player with an account logs in and binds this game; the host answers accountBound. */
fun Host.logInAndBind(email: String) {
    server.addPlayer(email, "Anna")
    run(listOf(*ONLINE_LOGIN))
    logIn(email)
    tapOnScreen("okButton")
}

@RunWith(RobolectricTestRunner::class)
class LoginBindTest {
    @Test fun loginWithPinBindsTheGame() {
        val host = Host {}
        host.logInAndBind("a@b.c")
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("bindAccount(") })
        assertEquals(1, host.bridgeClass.getMethod("getAccountsCount").invoke(host.bridge))
    }
}

@RunWith(RobolectricTestRunner::class)
class LoadAccountTest {
    @Test fun secondLoginLoadsTheBoundGame() {
        val host = Host {}
        host.logInAndBind("a@b.c")
        host.tapOnScreen("okButton")
        host.run(listOf("bridge openWindow login \"\"", "wait 500"))
        (host.onScreen("profileList") as RecyclerView).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        host.run(listOf("wait 500", "tap labelView", "wait 500"))  // "Other accounts: Log in"
        host.logIn("a@b.c")
        host.tapOnScreen("okButton")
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
        assertEquals(null, host.bridgeClass.getMethod("getCurrentAccount").invoke(host.bridge))
    }
}

@RunWith(RobolectricTestRunner::class)
class UnauthorizedTest {
    @Test fun revokedTokenLogsOut() {
        val host = Host {}
        host.logInAndBind("a@b.c")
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
        host.logIn("a@b.c") { if (host.server.lastPin(it) == "000000") "111111" else "000000" }
        assertTrue(host.texts().toString(), "Wrong PIN" in host.texts())
        assertTrue(host.heard.none { it.startsWith("bindAccount(") })
    }
}

@RunWith(RobolectricTestRunner::class)
class NotLoggedInTest {
    @Test fun callsWithoutAnAccount() {
        val host = Host {}
        host.run(listOf("bridge setGameAccountToken game-token", "sdk claimShopItem p1", "bridge requestProfileInfo", "wait 1500"))
        assertTrue(ShadowLog.getLogsForTag("App").any { it.msg == "Shop claim result p1 null not_logged_in" })
        assertTrue(host.heard.toString(), "profileInfoFailed()" in host.heard)
    }
}
