package com.sellerex.id.ui.tokenlogin

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.sellerex.id.ui.press
import com.sellerex.id.ui.screen
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import start.Host
import java.security.MessageDigest

/** Another game of the same maker is installed, signed and listed, and shares [account] when asked. */
fun Host.otherGameShares(account: JSONObject) {
    val app = RuntimeEnvironment.getApplication()
    val signature = Signature(byteArrayOf(1, 2, 3))
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.sellerex.othergame"
        signingInfo = Shadow.newInstanceOf(SigningInfo::class.java).also { shadowOf(it).setSignatures(arrayOf(signature)) }
    })
    // The list of games to share with, as an earlier (signed) asset manifest left it on the device.
    app.getSharedPreferences("SharedDataWhitelist", Context.MODE_PRIVATE).edit().putString("Whitelist", JSONObject().put("com.sellerex.othergame",
        MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }).toString()).commit()
    app.registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getParcelableExtra("sender", PendingIntent::class.java)!!
                .send(context, 0, Intent().putExtra("result", JSONArray().put(account).toString()))
        }
    }, IntentFilter("com.sellerex.id.GetSharedData").apply { priority = 1000 }, Context.RECEIVER_EXPORTED)
}

@RunWith(RobolectricTestRunner::class)
class TokenLoginTest {
    @Test fun sharedAccountOfAnotherGameLogsIn() {
        val host = Host()
        val scid = host.server.addPlayer("s@b.c", "Sam")
        host.otherGameShares(JSONObject().put("scid", scid).put("email", "s@b.c").put("rememberMe", true)
            .put("scidToken", host.server.signInElsewhere("s@b.c", "othergame")))
        host.run(listOf("remote ssoLogin true", "bridge setGameAccountToken game-token", "bridge preload", "wait 2000", "bridge openWindow \"\" \"\"", "tap Skip", "wait 1000"))
        host.press("sharedProfileAccountView", 1000)
        assertTrue(host.screen is TokenLoginFlowFragment.BackStackEntry)
        host.press("okButton", 1500)
        assertTrue(host.heard.toString(), host.heard.any { it.startsWith("bindAccount(") })
    }
}
