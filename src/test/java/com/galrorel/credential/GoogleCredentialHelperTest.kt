package com.galrorel.credential

import android.app.Activity
import android.content.Context
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class GoogleCredentialHelperTest {
    // The device has no credential provider (no system credential service, no Play services):
    // the sign-in reports its failure to the game's callback.
    @Test fun signInWithoutProviderReportsFailure() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<String>()
        GoogleCredentialHelper().signIn("server-client-id", object : GoogleCredentialCallback {
            override fun onSuccess(userId: String, idToken: String) { results.add("ok $userId") }
            override fun onFailure(error: String?) { results.add("failed $error") }
        })
        ShadowLooper.idleMainLooper()
        assertEquals(1, results.size)
        assertTrue(results[0], results[0].startsWith("failed") && results[0].contains("no provider"))
    }
}
