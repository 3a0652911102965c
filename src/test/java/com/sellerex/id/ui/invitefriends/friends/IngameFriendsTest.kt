/*
 * Checks the in-game friends list. Friends reported by the game are listed by their in-game names,
 * and Add all asks for confirmation before adding them. Afterwards the list is empty and Bob's
 * profile shows a sent request.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.Social
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class IngameFriendsTest {
    @Test fun allInGameFriendsAddedAfterConfirm() {
        val p = Social()
        val ann = p.server.addPlayer("ann@x.com", "Ann")
        val bob = p.server.addPlayer("bob@x.com", "Bob")
        p.logIn()
        // The game is told that the feature is on and that there are two friends, shown by their
        // in-game names Annie and Bobby.
        p.run("answer isIngameFriendsEnabled true", "answer getIngameFriends \"g-ann $ann Annie\" \"g-bob $bob Bobby null null true\"")
        p.run("bridge openWindow \"\" \"\"", "wait 1500")
        p.tap("Add friends", 1500)
        p.tap("invite_ingame_friends", 2000)
        p.shows("Annie", "Bobby")
        // The first tap opens the confirmation, and the second, on its own Add all button, adds
        // both friends.
        p.tap("Add all", 800)
        p.shows("Add all your in-game friends?")
        p.tap("Add all", 1500)
        p.shows("All friends added")
        p.run("back", "wait 500"); p.tap("invite_ingame_friends", 2000)
        p.shows("No friends to add")
        p.run("sdk presentPublicProfile $bob \"\"", "wait 1500")
        p.shows("Bob", "Request sent")
    }
}
