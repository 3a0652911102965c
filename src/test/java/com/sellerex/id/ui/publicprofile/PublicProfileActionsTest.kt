/*
 * On Bob's public profile, the name's menu reports the name and then the picture, shares a profile
 * link and shows a QR code. The server's reports and the share intent confirm each action.
 */
package com.sellerex.id.ui.publicprofile

import android.content.Intent
import android.widget.ImageView
import com.sellerex.id.ui.Social
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PublicProfileActionsTest {
    @Test fun nameAndPictureReportedLinkSharedQrShown() {
        val p = Social()
        p.server.addPlayer("bob@x.com", "Bob")
        val picture = p.server.setPicture("bob@x.com", ByteArray(8))
        val bob = p.bobsProfile()
        p.tap("profile_name", 800)
        p.tap("button_report_name", 500)
        p.tap("Report", 1000)
        p.tap("profile_name", 800)
        p.tap("button_report_image", 500)
        p.tap("Report", 1000)
        // Each report is read as the text after its ': ' prefix. So the name report carries Bob,
        // and the picture report carries the id that setPicture returned.
        assertEquals(listOf("Bob", picture), p.server.reports.map { it.substringAfter(": ") })
        p.tap("profile_name", 800)
        p.host.find("button_share_link").performClick()
        val share = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The chooser wraps the share intent, and that intent's text is exactly the profile link
        // with nothing around it.
        assertEquals("${p.server.baseUrl}/profile?p=$bob", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        p.run("wait 800")
        p.tap("profile_name", 800)
        p.tap("button_show_qr_code", 1500)
        assertNotNull((p.host.find("qr_code_view") as ImageView).drawable)
    }
}
