/*
 * Covers adding strangers from public profiles. A request sent from Bob's profile keeps him listed
 * after the window is reopened, and his game page shows a season pass. A friend of a friend,
 * reached from Bob's friends page, can also be sent a request. bobsProfile, which the other public
 * profile tests call too, adds Bob, logs in and presents his profile.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.Social
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Logged in, the player opens Bob's public profile; Bob's scid. */
fun Social.bobsProfile(): String {
    val bob = server.addPlayer("bob@x.com", "Bob")
    logIn()
    run("sdk presentPublicProfile $bob \"\"", "wait 1500")
    return bob
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PublicProfileTest {
    @Test fun strangerAddedOnPublicProfile() {
        val p = Social()
        p.bobsProfile()
        p.shows("Bob", "Add friend")
        p.tap("profile_status_button", 1500)
        p.shows("Request sent")
        // Closing and reopening the window shows that Bob still appears on the main page
        // afterwards.
        p.run("bridge closeWindow", "wait 500", "bridge openWindow \"\" \"\"", "wait 1500")
        p.shows("Bob")
        p.tap("Games", 1000)
        p.tap("The Game", 1500)
        p.shows("Season pass")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FriendOfFriendTest {
    @Test fun friendOfAFriendAddedOnTheirOwnProfile() {
        val p = Social()
        p.server.addPlayer("me@x.com", "Me")
        val bob = p.server.addPlayer("bob@x.com", "Bob")
        val carl = p.server.addPlayer("carl@x.com", "Carl")
        // Carl's request to Bob and Bob's request to the player are set up on the server before
        // logging in.
        p.server.sendFriendRequestFrom("carl@x.com", "bob@x.com")
        p.server.sendFriendRequestFrom("bob@x.com", "me@x.com")
        p.logIn()
        p.run("sdk createFriendRequest $bob null", "wait 500", "sdk presentPublicProfile $bob \"\"", "wait 1500")
        p.tap("Friends", 1500)
        // Carl's row opens his profile over Bob's, whose friends page loses its view.
        (p.host.topActivity() as MainActivity).push(PublicProfileFragment.BackStackEntry(null, IdSocialAccount.Scid(carl), "Carl", ProfileImage.Empty, null, false, null))
        p.run("wait 1500")
        // Carl is a stranger to the player, so the status button on his profile sends a request.
        p.tap("profile_status_button", 1500)
        p.shows("Request sent")
    }
}
