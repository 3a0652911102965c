package com.sellerex.id.ui

import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

// The game opens the SDK's window through the bridge, as Unity does; no account is stored.
@RunWith(RobolectricTestRunner::class)
class MainWindowTest {
    private val host = Host {}

    private var texts = emptyList<String>()

    private fun open(forcedView: String, deeplink: String = ""): List<Class<*>> {
        host.run(listOf("bridge openWindow \"$forcedView\" \"$deeplink\""))
        val entries = (host.topActivity() as MainActivity).backStackEntries.map { it.javaClass.enclosingClass }
        texts = host.texts()
        host.run(listOf("bridge closeWindow"))
        return entries
    }

    @Test fun opensTheLoggedOutBaseScreenAndEachForcedView() {
        assertEquals(listOf(TutorialFragment::class.java), open(""))
        assertTrue(texts.toString(), "Start" in texts)
        assertEquals(listOf(LoginFlowFragment::class.java), open("login"))
        assertEquals(listOf(IngameAddFriendsFragment::class.java), open("add-friends"))
        assertEquals(listOf(IngameFriendRequestsFragment::class.java), open("friend-requests"))
        // With no stored account the profile selector hands over to the authentication screen.
        assertEquals(listOf(AuthenticationFragment::class.java), open("profile-selector"))
        // Without an account a public profile link opens the logged-out base screen.
        assertEquals(listOf(TutorialFragment::class.java), open("", "p=abc"))
    }

    @Test fun closeWindowFinishesItAndTheGameHears() {
        host.run(listOf("bridge openWindow \"\" \"\""))
        val window = host.topActivity() as MainActivity
        host.run(listOf("bridge closeWindow"))
        assertTrue(window.isFinishing)
        assertTrue("windowDidDismiss()" in host.heard)
    }
}
