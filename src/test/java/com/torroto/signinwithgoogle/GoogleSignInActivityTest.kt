package com.torroto.signinwithgoogle

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GoogleSignInActivityTest {
    // No Play services on this device: the library's sign-in screen answers with a failure, which
    // reaches the game's callback, and the activity closes (the README's scripts/google-sign-in.txt).
    @Test fun signInResultReachesTheGame() {
        val host = Host()
        host.run(File("scripts/google-sign-in.txt").readLines())
        assertEquals(1, host.heard.size)
        assertTrue(host.heard[0], host.heard[0].startsWith("onFailure") && host.heard[0].contains("ApiException: ${GoogleSignInStatusCodes.SIGN_IN_FAILED}:"))
        assertEquals(host.game, host.topActivity())
    }
}
