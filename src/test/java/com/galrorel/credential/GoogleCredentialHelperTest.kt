package com.galrorel.credential

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GoogleCredentialHelperTest {
    // The device has no credential provider (no system credential service, no Play services):
    // the sign-in reports its failure to the game's callback (the README's scripts/credential-sign-in.txt).
    @Test fun signInWithoutProviderReportsFailure() {
        val host = Host()
        host.run(File("scripts/credential-sign-in.txt").readLines())
        assertEquals(1, host.heard.size)
        assertTrue(host.heard[0], host.heard[0].startsWith("onFailure") && host.heard[0].contains("no provider"))
    }
}
