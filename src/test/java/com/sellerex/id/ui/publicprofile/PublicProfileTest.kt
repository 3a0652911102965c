package com.sellerex.id.ui.publicprofile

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
        p.run("bridge closeWindow", "wait 500", "bridge openWindow \"\" \"\"", "wait 1500")
        p.shows("Bob")
        p.tap("Games", 1000)
        p.tap("The Game", 1500)
        p.shows("Season pass")
    }
}
