/*
 * Drives the support SDK end to end under Robolectric against a local backend object. Each test
 * clears the SDK's static state, records listener callbacks into a list, marks the device online
 * over Wi-Fi and initializes the SDK with the backend's domain. Backend calls run on
 * SupportApi.executor and post their results to the main looper, so tests call settle to drain
 * both before checking the backend's recorded requests, the stored config or the listener events.
 * The page tests build the support activity from the intent the SDK started and call its
 * JavaScript bridge object directly, idling the main looper after each call before checking the
 * effect.
 */
package com.elmeren.sdk.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.support.JsBridge
import app.support.NotificationDisplay
import app.support.SupportApi
import com.elmeren.standin.SupportBackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ElmerenSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var backend: SupportBackendStandIn
    /**
     * Callbacks are stored in arrival order as strings like "unread 2", so a test can check both
     * which events fired and in what order.
     */
    private val events = mutableListOf<String>()

    @Before fun start() {
        backend = SupportBackendStandIn()
        backend.trustIt()
        // The SDK keeps its state in statics; each test starts from a fresh process's values.
        ElmerenSdk.initialized = false
        ElmerenSdk.networkCallbackRegistered = false
        ElmerenSdk.unreadMessageCount = 0
        ElmerenSdk.unansweredMessageCount = 0
        ElmerenSdk.reset()
        ElmerenSdk.pushTokenRegistrar = null
        ElmerenSdk.notificationsEnabled = false
        // Cleared so that a notification id set by an earlier test in the same process cannot
        // carry over.
        NotificationDisplay.pendingId.set(null)
        // The listener is set before initialize, so the counts delivered by the first settle are
        // captured.
        ElmerenSdk.setEventListener(object : ElmerenEventListener {
            override fun onUnreadMessageCountChanged(count: Int) { events.add("unread $count") }
            override fun onUnansweredMessageCountChanged(count: Int) { events.add("unanswered $count") }
            override fun onSupportOpened() { events.add("opened") }
        })
        // The device is online over Wi-Fi.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // This is set before initialize, so the network state is already in place when the SDK
        // starts.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // backend.domain() is passed both as the first argument and as the API domain, so requests
        // such as GET /settings and POST /events are recorded in backend.requests.
        ElmerenSdk.initialize(app, backend.domain(), "token.example.com", InitializeOptions().setApiDomain(backend.domain()))
    }

    /**
     * A new backend is created in start for every test, so each one is stopped here.
     */
    @After fun stop() = backend.stop()

    // Runs the SDK's queued backend calls and the main-thread work they post.
    private fun settle() = repeat(4) { SupportApi.executor.submit {}.get(); ShadowLooper.idleMainLooper() }

    @Test fun initializeAndIdentifyPlayer() {
        ElmerenSdk.setPlayer(ElmerenPlayer().setId("p1").setName("Ann"))
        settle()
        assertTrue(ElmerenSdk.sessionActive)
        // Each recorded request is a string that starts with the method and path and also contains
        // the JSON body. Passing the list as the message prints every request if the check fails.
        assertTrue(backend.requests.toString(), backend.requests.any { it.startsWith("POST /events") && it.contains("\"id\":\"p1\"") })
    }

    /**
     * No player is set here, so the settings fetch comes from initialize alone.
     */
    @Test fun remoteSettingsApplied() {
        settle()
        assertTrue(backend.requests.any { it.startsWith("GET /settings?appId=") })
        val preferences = ConfigPreferences(app)
        // In Kotlin, 0xFF123456 is larger than Int.MAX_VALUE and is typed as a Long. toInt() wraps
        // it to the negative Int that a stored ARGB value has.
        assertEquals(0xFF123456.toInt(), preferences.getIntConfig(0, "textColor"))
        assertEquals("light", preferences.preferences.getString("config.statusBarStyle", null))
        // The !! makes the test fail if the settings left trackAfterSecs null. A delta of 0.0
        // demands an exact match.
        assertEquals(30.0, ElmerenSdk.retentionTracker.trackAfterSecs!!, 0.0)
    }

    @Test fun unreadCountReachesListener() {
        ElmerenSdk.setPlayer(ElmerenPlayer().setId("p1"))
        settle()
        // Comparing the whole list checks that there were exactly two callbacks, with no
        // duplicates, and that unread came before unanswered.
        assertEquals(listOf("unread 2", "unanswered 1"), events)
        assertEquals(2, ElmerenSdk.getUnreadMessageCount())
    }

    @Test fun pushTokenRegistered() {
        ElmerenSdk.setPlayer(ElmerenPlayer().setId("p1"))
        settle()
        // The token is registered only after the player's session has settled.
        ElmerenSdk.registerPushToken("push-1", "fcm")
        settle()
        assertTrue(backend.requests.toString(), backend.requests.any { it.startsWith("POST /push-token") && it.contains("\"token\":\"push-1\"") })
    }

    @Test fun openSupportPageWithJsBridge() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ElmerenSdk.openSupport(game)
        // The main looper is drained first, so any posted activity start has happened before the
        // intent is read.
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(SupportViewActivity::class.java.name, intent.component!!.className)
        // The activity is built from the exact intent openSupport started, so its configuration is
        // the one the SDK wrote into the extras.
        val page = Robolectric.buildActivity(SupportViewActivity::class.java, intent).setup().get()
        // openSupport was called with no path, and the page is configured for /help-center.
        assertEquals("/help-center", page.configuration.path)
        assertTrue(page.initialLoadDone) // the page was posted once the insets were known
        assertTrue(events.contains("opened"))
        // "Android" is the name under which the bridge object is registered on the WebView. The
        // test calls its methods as page script would.
        val bridge = shadowOf(page.webView).getJavascriptInterface("Android") as JsBridge
        bridge.ready()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, page.progressSpinner.visibility)
        bridge.messageCountsChanged(3, 0)
        ShadowLooper.idleMainLooper()
        assertTrue(events.contains("unread 3"))
        bridge.openExternalPage("https://help.example/article")
        // An https link starts an activity whose data is that URL.
        assertEquals("https://help.example/article", shadowOf(page).nextStartedActivity.dataString)
        bridge.openExternalPage("unknown:page")
        // A link with an unknown scheme starts nothing, so no intent is queued.
        assertNull(shadowOf(page).nextStartedActivity)
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. The next call finishing without an exception shows the bridge copes
        // with that case.
        shadowOf(app).checkActivities(true) // a device with no browser
        bridge.openExternalPage("https://help.example/article")
        bridge.close()
        ShadowLooper.idleMainLooper()
        assertTrue(page.isFinishing)
    }

    @Test fun pushShowsNotificationAndTapOpensPage() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ElmerenSdk.enableNotifications()
        // The action field is JSON. Its OPEN_PAGE path is expected to reach the support page's
        // configuration at the end of this test.
        ElmerenSdk.handleNotification(false, mapOf("source" to "elmeren", "id" to "n1", "title" to "Reply", "body" to "We answered",
            "action" to """{"type":"OPEN_PAGE","path":"/conversations/7"}"""))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        // savedIntent is the intent that the notification's PendingIntent fires. Building
        // NotificationOpenedActivity with it acts as a tap.
        val tap = shadowOf(notifications[0].contentIntent).savedIntent
        Robolectric.buildActivity(NotificationOpenedActivity::class.java, tap).setup()
        ShadowLooper.idleMainLooper()
        // Every started activity is drained until the queue returns null. The support page is then
        // found by class name, whatever its position.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val support = started.firstOrNull { it.component?.className == SupportViewActivity::class.java.name }
        assertNotNull(started.toString(), support)
        // The SDK's class loader must be set on the extras before the parcelable config can be
        // read back.
        support!!.setExtrasClassLoader(SupportViewConfiguration::class.java.classLoader)
        assertEquals("/conversations/7", support.getParcelableExtra("config", SupportViewConfiguration::class.java)!!.path)
    }
}
