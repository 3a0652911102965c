/*
 * Checks that launching NotificationUnityActivity with a tapped notification's id and data hands
 * them to the game exactly once.
 */
package com.brilaria.notifications

import android.content.Intent
import android.os.Bundle
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class NotificationUnityActivityTest {
    @Test fun tappedNotificationReachesTheGameOnce() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NotificationUnityActivity::class.java)
            .putExtra("id", "n1").putExtra("data", Bundle().apply { putString("page", "a b") })
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Standard output is captured during setup, where the UnitySendMessage line is expected,
        // and restored in finally even if setup throws.
        System.setOut(PrintStream(out, true))
        val activity = try {
            Robolectric.buildActivity(NotificationUnityActivity::class.java, intent).setup().get()
        } finally { System.setOut(stdout) }
        assertEquals(activity, UnityPlayer.currentActivity)
        val payload = NotificationUnityActivity.consumePendingOpenPayload()
        // The payload is form-encoded pairs in any order: the nested extra becomes data.page, and
        // its space becomes a plus.
        assertEquals(setOf("id=n1", "data.page=a+b"), payload.split("&").toSet())
        assertTrue(out.toString().contains("UnitySendMessage AndroidNotificationBridge.OnAndroidNotificationOpened $payload"))
        // A second call yields null, so the payload is handed out only once.
        assertNull(NotificationUnityActivity.consumePendingOpenPayload())
        // The activity is expected to strip its intent extras once it has handled them.
        assertTrue(activity.intent.extras!!.isEmpty)
    }
}
