/*
 * Tests the in-game notification cards that the test server pushes while the window is closed.
 * overGame prepares the shared state: logged in, online, notifications allowed and frames paused.
 * drag sends a down, move and up touch sequence to the top window at a card's center, either to
 * swipe the card away or to tap it. The test classes cover gifts that are accepted, declined or
 * fail, requests pending for a signed-out player, custom cards with and without a button, purchase
 * dialogs, the in-game friends card, and promotions that show only once the game answers that
 * offers are enabled.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Rect
import android.view.MotionEvent
import com.sellerex.id.ui.Social
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** Logged in, online, cards allowed. Frames wait for the clock, so the gift dialog's endless glow does not run it away. */
fun overGame(): Social {
    // Frames are paused before any window is created, so the first overlay already draws only as
    // the clock moves.
    ShadowChoreographer.setPaused(true)
    val p = Social()
    p.server.addPlayer("ann@x.com", "Ann")
    p.logIn()
    p.run("bridge closeWindow", "sdk setOnline true", "bridge setNotificationsAllowed true", "wait 1000")
    return p
}

/** A finger on the card that shows [text], dragged [by] pixels sideways (0: a tap on the card). */
fun Social.drag(text: String, by: Float) {
    // The touch point is the center of the visible rectangle, in window coordinates, of the view
    // found by that text.
    val r = Rect().also { host.find(text).getGlobalVisibleRect(it) }
    // Down lands at the center, and move and up are shifted by the given amount in x. For a center
    // at x 180 and a drag of 400, move and up land at 580. A drag of 0 puts all three events on
    // one point, which is a tap.
    listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to by, MotionEvent.ACTION_UP to by).forEach { (a, dx) ->
        host.topWindow()!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, r.exactCenterX() + dx, r.exactCenterY(), 0))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GiftTest {
    @Test fun giftAcceptedThenOneDeclined() {
        val p = overGame()
        p.run("server sendGift ann@x.com me@x.com pass1 game", "wait 1500")
        p.shows("You got a season pass!", "Ann")
        p.tap("Accept", 1500)
        p.shows("Season pass accepted!")
        // After accepting, the player holds exactly one item, and its status is AVAILABLE.
        assertEquals(listOf("AVAILABLE"), p.server.itemStatuses("me@x.com"))
        p.drag("Season pass accepted!", 400f)
        p.run("wait 500")
        assertFalse(p.host.texts().contains("Season pass accepted!"))
        p.run("server sendGift ann@x.com me@x.com pass2 game", "wait 1500")
        p.tap("Decline", 500)
        p.shows("Decline this gift?")
        // The first Decline only asks for confirmation, and this one confirms. The item list is
        // unchanged afterwards, so the declined gift adds nothing.
        p.tap("Decline", 1500)
        assertEquals(listOf("AVAILABLE"), p.server.itemStatuses("me@x.com"))
        // The server is gone before the accept: a card tells that it failed.
        p.run("server sendGift ann@x.com me@x.com pass3 game", "wait 1500", "server shutdown")
        p.tap("Accept", 1500)
        p.shows("Please try again.")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PendingRequestsTest {
    @Test fun signedOutPlayerIsAskedToConnect() {
        val p = Social()
        p.server.addPlayer("ann@x.com", "Ann")
        p.logIn()
        p.server.sendFriendRequestFrom("ann@x.com", "me@x.com")
        // The request is sent while the player is still signed in, and the pending notice arrives
        // after logOutScid.
        p.run("bridge logOutScid", "bridge closeWindow", "sdk setOnline true", "bridge setNotificationsAllowed true", "wait 1500")
        p.run("server sendFriendRequestsPending me@x.com", "wait 1500")
        p.shows("Ann wants to be your friend", "Connect")
        p.tap("Connect", 1500)
        p.shows("Save your progress and play with friends.")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CustomCardTest {
    @Test fun customCardButtonOpensItsLink() {
        val p = overGame()
        // The game lists no in-game friends, so the server's ask to add them shows no card.
        p.run("server sendAddIngameFriends me@x.com", "wait 500")
        // The header and button are given as string keys, and the card shows them as the texts
        // checked next.
        p.run("server sendCustom me@x.com account_messages_donations_header ingame_purchases_received_popup_ok_btn https://x.com/news", "wait 1500")
        p.shows("Gifts", "OK")
        // Because of the earlier add-friends request, no card about in-game friends may be
        // showing.
        assertFalse(p.host.texts().any { it.contains("in-game friends") })
        p.host.find("OK").performClick()
        assertEquals("https://x.com/news", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        p.run("wait 500")
        assertFalse(p.host.texts().contains("Gifts"))
        // Without a button, a tap anywhere on the card opens the link.
        p.run("server sendCustom me@x.com account_messages_donations_header \"\" https://x.com/sale", "wait 1500")
        // A drag of 0 is a tap on the card body, since this card has no button.
        p.drag("Gifts", 0f)
        assertEquals("https://x.com/sale", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PurchaseTest {
    @Test fun deliveredPurchaseShowsItsDialog() {
        val p = overGame()
        p.run("server sendPurchase me@x.com gems game \"Pile of gems\"", "wait 2500")
        p.shows("Purchase received", "Pile of gems")
        p.tap("OK", 1000)
        assertFalse(p.host.texts().contains("Purchase received"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class IngameFriendsCardTest {
    @Test fun cardOpensTheInGameFriendsList() {
        val p = overGame()
        // The first line stores the new player's id in the script variable ann. The \$ stops
        // Kotlin from interpolating, so the script itself substitutes $ann in the getIngameFriends
        // answer.
        p.run("ann = server addPlayer ann@x.com Ann", "answer isIngameFriendsEnabled true", "answer getIngameFriends \"g-ann \$ann Annie\"")
        p.run("server sendAddIngameFriends me@x.com", "wait 1500")
        p.shows("Add your in-game friends")
        p.tap("Add friends", 2000)
        p.shows("Annie")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PromotionTest {
    @Test fun promotionShownOnlyWhenTheGameAllowsOffers() {
        val p = overGame()
        p.run("server sendPromotion me@x.com \"Gems at half price\" https://x.com/offer", "wait 1500")
        // The game has not yet answered that personalised offers are enabled, so this first
        // promotion shows no card.
        assertFalse(p.host.texts().any { it.contains("Gems at half price") })
        p.run("answer isPersonalisedOffersEnabled true")
        p.run("server sendPromotion me@x.com \"Gems at half price\" https://x.com/offer", "wait 1500")
        p.shows("Gems at half price", "Later")
        // Open is not checked by shows, but clicking it must start the offer link.
        p.host.find("Open").performClick()
        assertEquals("https://x.com/offer", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }
}
