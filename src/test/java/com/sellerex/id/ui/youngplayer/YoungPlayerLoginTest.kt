/*
 * Logs in as a young player and checks that the young-player login flow is shown and that the
 * bridge listener heard a bind.
 */
package com.sellerex.id.ui.youngplayer

import com.sellerex.id.logInAndBind
import com.sellerex.id.ui.screen
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class YoungPlayerLoginTest {
    @Test fun youngPlayerLogsInAndBinds() {
        val host = Host()
        host.run(listOf("config _isYoungPlayer true"))
        host.logInAndBind("kid@x.com")
        assertTrue(host.screen is YoungPlayerLoginFlowFragment.BackStackEntry)
        // The message lists every heard call, so a failure shows what the bridge did ask for.
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("bindAccount(") })
    }
}
