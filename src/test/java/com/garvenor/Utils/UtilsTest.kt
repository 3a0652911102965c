/*
 * Checks three device-state readers by setting each value on the platform service's Robolectric
 * shadow and reading it back through the wrapper. The values are available memory and threshold
 * from ActivityManager, the thermal status from PowerManager, and whether notifications are
 * enabled from NotificationManager. The notification check goes through both the instance method
 * and the static method that takes a context.
 */
package com.garvenor.Utils

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test fun reportsMemoryHeatAndNotificationState() {
        shadowOf(context.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 500_000_000; threshold = 100_000_000 })
        val memory = MemoryDataCollector(context)
        assertEquals(500_000_000L, memory.availableMemory)
        assertEquals(100_000_000L, memory.memoryThreshold)

        shadowOf(context.getSystemService(PowerManager::class.java)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        // 3 is the platform's value for THERMAL_STATUS_SEVERE, so thermalState reports the status
        // number as given.
        assertEquals(3, ThermalStatus(context).thermalState)

        // This is checked before the shadow is switched off, while notifications are still
        // enabled.
        assertTrue(NotificationStatusChecker(context).areNotificationsEnabled())
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertFalse(NotificationStatusChecker.areNotificationsEnabledFromContext(context))
    }
}
