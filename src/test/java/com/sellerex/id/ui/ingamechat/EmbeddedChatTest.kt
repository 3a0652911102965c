/*
 * Checks that a chat embedded with a size and an offset puts its window exactly on that rectangle,
 * anchored bottom-left, and still shows a message the server posted before the chat was embedded.
 */
package com.sellerex.id.ui.ingamechat

import android.view.Gravity
import android.view.WindowManager
import com.sellerex.id.ui.ingame.notification.overGame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class EmbeddedChatTest {
    @Test fun chatEmbeddedAtTheGamesRectangle() {
        val p = overGame()
        p.run("server sendChatMessage ann@x.com feed2 \"Hi there\"", "sdk embedChat feed2 300 400 20 30", "wait 1500")
        val at = p.host.topWindow()!!.layoutParams as WindowManager.LayoutParams
        // The four numbers of embedChat map in order to the top window's width, height, x and y.
        assertEquals(listOf(300, 400, 20, 30, Gravity.BOTTOM or Gravity.LEFT), listOf(at.width, at.height, at.x, at.y, at.gravity))
        p.shows("Ann", "Hi there")
    }
}
