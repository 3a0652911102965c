/*
 * Sets the remote maintenance flag before opening the window, then checks that the last back-stack
 * entry of the window is the maintenance screen's.
 */
package com.sellerex.id.ui

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class MaintenanceModeTest {
    @Test fun maintenanceScreenWhenRemoteConfigSaysSo() {
        val host = Host()
        host.run(listOf("remote maintenance true", "bridge openWindow \"\" \"\"", "wait 1000"))
        assertTrue(host.screen is MaintenanceModeFragment.BackStackEntry)
    }
}
