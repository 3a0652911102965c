/*
 * Checks gifting a season pass to a friend. Remote flags enable the pass and the donate-pass
 * features for the game, the player owns one pass, and a friend who plays the game is set up
 * before the game page opens. Two taps on donateButton reach the confirm prompt. After sending,
 * the page shows that no passes are left and that a gift is pending, and a reopened page still
 * shows the pending gift.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.ui.Social
import com.sellerex.id.ui.game.friendWhoPlays
import com.sellerex.id.ui.game.openGamePage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DonateTest {
    @Test fun passDonatedToFriendAfterConfirm() {
        val p = Social()
        p.run("remote showGamePass [\"game\"]", "remote showGameDonatePass [\"game\"]")
        // The player is added and given pass-1 before friendWhoPlays logs in.
        p.server.addPlayer("me@x.com", "Me")
        p.server.addItem("me@x.com", "pass-1", "game")
        p.friendWhoPlays()
        p.openGamePage()
        p.tap("donateButton", 1500)
        p.tap("donateButton", 800)
        p.shows("Gift a season pass for The Game?")
        p.tap("Send gift", 1500)
        p.shows("No passes left to gift", "Gift pending")
        // The gift is the stand-in's: a fresh window loads it back.
        p.openGamePage()
        p.shows("Gift pending")
    }
}
