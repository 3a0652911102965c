package com.sellerex.id.ui.invitefriends

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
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
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val p = Social()
        val me = p.server.addPlayer("me@x.com", "Me")
        val bob = p.server.addPlayer("bob@x.com", "Bob")
        p.logIn()
        p.run("bridge openWindow \"\" \"\"", "wait 1500")
        p.tap("Add friends", 2000)
        assertNotNull((p.host.find("qr_code") as ImageView).drawable)
        p.host.find("share_invite").performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("p=$me"))
        p.run("wait 300")
        p.tap("scan_friends_code", 1000)
        val activity = p.host.topActivity()!!
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        p.run("wait 500")
        val scanner = p.host.find("camera_view") as BarcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(scanner) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result("${p.server.baseUrl}/profile?p=$bob", null, null, BarcodeFormat.QR_CODE), null))
        p.run("wait 1500")
        p.tap("Send request", 1500)
        p.shows("Bob", "Request sent")
    }
}
