package com.sellerex.id.ui.publicprofile

import com.sellerex.id.ui.Social
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PublicProfileTest {
    @Test fun strangerAddedOnPublicProfile() {
        val p = Social()
        val bob = p.server.addPlayer("bob@x.com", "Bob")
        p.logIn()
        p.run("sdk presentPublicProfile $bob \"\"", "wait 1500")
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
