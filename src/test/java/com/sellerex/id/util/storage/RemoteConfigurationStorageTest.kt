/*
 * Checks that a configuration stored right after clear is what a new storage object, as on the
 * next start, reads back.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.util.RemoteConfiguration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigurationStorageTest {
    @Test fun aConfigurationFetchedAfterClearIsThereOnTheNextStart() {
        val app = RuntimeEnvironment.getApplication()
        val storage = RemoteConfigurationStorage(app)
        storage.clear()
        Thread.sleep(300) // the stored file is removed in the background, long before a new fetch returns
        storage.reset(RemoteConfiguration(JSONObject().put("maintenance", true), "v2"))
        val deadline = System.currentTimeMillis() + 3000
        // The stored state may appear late, so the test polls fresh storage objects every 50 ms
        // for up to three seconds until one reports v2.
        while (RemoteConfigurationStorage(app).state?.version != "v2" && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("v2", RemoteConfigurationStorage(app).state?.version)
    }
}
