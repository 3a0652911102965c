/*
 * Checks that an account another game shares is offered after a preload with a game token, and
 * that picking it logs in through the token login flow and binds the account.
 */
package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.press
import com.sellerex.id.ui.screen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class TokenLoginTest {
    @Test fun sharedAccountOfAnotherGameLogsIn() {
        val host = Host()
        host.server.addPlayer("s@b.c", "Sam")
        // The shared account, the remote setting, the game token and the preload are all in place
        // before the window opens on the skipped start page.
        host.run(listOf("othergame s@b.c", "remote ssoLogin true", "bridge setGameAccountToken game-token", "bridge preload", "wait 2000", "bridge openWindow \"\" \"\"", "tap Skip", "wait 1000"))
        host.press("sharedProfileAccountView", 1000)
        assertTrue(host.screen is TokenLoginFlowFragment.BackStackEntry)
        host.press("okButton", 1500)
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("bindAccount(") })
    }
}
