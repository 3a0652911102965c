package com.torroto.signinwithgoogle

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GoogleSignInActivityTest {
    // No Play services on this device: the library's sign-in screen answers with a failure, which
    // reaches the game's callback, and the activity closes.
    @Test fun signInResultReachesTheGame() {
        val results = mutableListOf<String>()
        GoogleSignInActivity.setCallback(object : GoogleSignInCallback {
            override fun onFailure(error: String) { results.add("failed $error") }
            override fun onSuccess(id_and_token: String) { results.add("ok $id_and_token") }
        })
        val activity = Robolectric.buildActivity(GoogleSignInActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivityForResult
        val hub = Robolectric.buildActivity(Activity::class.java.classLoader!!
            .loadClass(started.intent.component!!.className).asSubclass(Activity::class.java), started.intent).setup().get()
        assertTrue(hub.isFinishing)
        shadowOf(activity).receiveResult(started.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        assertEquals(1, results.size)
        assertTrue(results[0], results[0].startsWith("failed") && results[0].contains("ApiException: ${GoogleSignInStatusCodes.SIGN_IN_FAILED}:"))
        assertTrue(activity.isFinishing)
    }
}
