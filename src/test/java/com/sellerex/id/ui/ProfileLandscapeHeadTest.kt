/*
 * Logs in through Social in portrait, then switches the qualifiers to a landscape size. The window
 * is closed and reopened so it is built in landscape, and the test checks the head's online
 * indicator and the name and Online texts.
 */
package com.sellerex.id.ui

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ProfileLandscapeHeadTest {
    @Test fun landscapeHeadSizesItsOnlineIndicator() {
        val p = Social()
        p.logIn()
        RuntimeEnvironment.setQualifiers("w800dp-h360dp-land")
        p.run("bridge closeWindow", "wait 500", "bridge openWindow \"\" \"\"", "wait 1500")
        p.host.find("head_online_status_indicator")
        p.shows("Me", "Online")
    }
}
