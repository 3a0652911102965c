/*
 * Walks each friend request state on a public profile. A request the player sent is cancelled. A
 * request received from Bob is accepted, so he shows as Friend. A request from Ann is declined, so
 * her profile is back to Add friend.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.ui.Social
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PublicProfileRequestsTest {
    @Test fun sentRequestCancelledReceivedOneAcceptedAnotherDeclined() {
        val p = Social()
        val bob = p.bobsProfile()
        // The first tap sends a request, and the second, on the now sent state, asks to cancel it.
        p.tap("profile_status_button", 1500)
        p.tap("profile_status_button")
        p.shows("Cancel your friend request?")
        p.tap("Cancel request", 1500)
        p.shows("Add friend")
        p.server.sendFriendRequestFrom("bob@x.com", "me@x.com")
        // The profile is presented again so that it picks up the request that arrived in the
        // meantime.
        p.run("sdk presentPublicProfile $bob \"\"", "wait 1500")
        p.shows("Respond to request")
        p.tap("profile_status_button")
        p.tap("Accept", 1500)
        p.run("sdk presentPublicProfile $bob \"\"", "wait 1500")
        p.shows("Friend")
        val ann = p.server.addPlayer("ann@x.com", "Ann")
        p.server.sendFriendRequestFrom("ann@x.com", "me@x.com")
        p.run("sdk presentPublicProfile $ann \"\"", "wait 1500")
        p.tap("profile_status_button")
        p.tap("Decline", 1500)
        p.run("sdk presentPublicProfile $ann \"\"", "wait 1500")
        p.shows("Add friend")
    }
}
