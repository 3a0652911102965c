/*
 * Covers the messages page. A friend request accepted there makes the sender a friend on the
 * profile, who can then be removed again. Season-pass gifts can be accepted or declined, and when
 * the server is gone, an accept fails behind an error popup and the gift stays listed.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.ui.Social
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MessagesTest {
    @Test fun requestAcceptedInMessagesShowsOnProfileThenRemoved() {
        val p = Social()
        p.server.addPlayer("me@x.com", "Me")
        p.server.addPlayer("ann@x.com", "Ann")
        p.server.sendFriendRequestFrom("ann@x.com", "me@x.com")
        p.logIn()
        p.run("bridge openWindow \"\" \"\"", "wait 1500")
        p.tap("profile_messages_button", 1500)
        p.shows("Ann", "Wants to be your friend")
        // Accepting the only request leaves the page empty.
        p.tap("confirmButton", 1500)
        p.shows("No new messages")
        p.run("back", "wait 1000")
        p.shows("Friends", "Ann")
        p.tap("Ann", 1500)
        p.shows("Friend")
        // On a friend's profile, the status button asks for confirmation before removing the
        // friend.
        p.tap("profile_status_button")
        p.shows("Remove this friend?")
        p.tap("Remove", 1500)
        p.shows("Add friend")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GiftsInMessagesTest {
    @Test fun giftAcceptedAndAnotherDeclinedInMessages() {
        val p = Social()
        p.server.addPlayer("me@x.com", "Me")
        p.server.addPlayer("ann@x.com", "Ann")
        p.server.sendGift("ann@x.com", "me@x.com", "pass1", "game")
        p.server.sendGift("ann@x.com", "me@x.com", "pass2", "game")
        p.server.sendGift("ann@x.com", "me@x.com", "pass3", "game")
        p.logIn()
        p.run("bridge openWindow \"\" \"\"", "wait 1500")
        p.tap("profile_messages_button", 1500)
        p.shows("Gifts", "Ann", "Sent you a season pass")
        // The first gift is accepted. The second is declined through its confirm dialog, whose
        // Decline button does the declining.
        p.tap("confirmButton", 1500)
        p.tap("declineButton", 500)
        p.tap("Decline", 1500)
        // Three gifts leave two statuses: AVAILABLE for the accepted one and RECEIVE_PENDING for
        // the untouched one. Sorting makes the check independent of the order the server returns
        // them in.
        assertEquals(listOf("AVAILABLE", "RECEIVE_PENDING"), p.server.itemStatuses("me@x.com").sorted())
        // With the server gone, the last accept fails: the error popup tells it and the gift stays listed.
        p.run("server shutdown")
        p.tap("confirmButton", 1500)
        p.shows("Please try again.")
        p.tap("OK", 500)
        p.shows("Sent you a season pass")
    }
}
