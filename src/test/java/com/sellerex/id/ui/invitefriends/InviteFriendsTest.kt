/*
 * Walks the add-friends page in three steps. The player's own invite QR code is drawn, and sharing
 * opens a chooser whose text ends with the player's own scid as the p parameter. Scanning another
 * player's profile link, after the camera permission request, opens that profile, where a friend
 * request can be sent.
 */
package com.sellerex.id.ui.invitefriends

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import com.sellerex.id.ui.Social
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class InviteFriendsTest {
    @Test fun ownCodeSharedThenScannedCodeOpensProfile() {
        val app = RuntimeEnvironment.getApplication()
        val p = Social()
        val me = p.server.addPlayer("me@x.com", "Me")
        val bob = p.server.addPlayer("bob@x.com", "Bob")
        p.logIn()
        p.run("bridge openWindow \"\" \"\"", "wait 1500")
        p.tap("Add friends", 2000)
        assertNotNull((p.host.find("qr_code") as ImageView).drawable)
        p.host.find("share_invite").performClick()
        // Sharing starts an activity through the app, so the next started activity is the chooser
        // that wraps the share intent.
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("p=$me"))
        p.run("wait 300")
        p.tap("scan_friends_code", 1000)
        // Scanning asks for the camera permission and nothing else before the scan step runs.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(p.host.topActivity()).lastRequestedPermission.requestedPermissions.toList())
        p.run("wait 500", "scan ${p.server.baseUrl}/profile?p=$bob", "wait 1500")
        p.tap("Send request", 1500)
        p.shows("Bob", "Request sent")
    }
}
