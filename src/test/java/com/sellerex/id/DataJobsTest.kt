/*
 * Exercises the bridge's data jobs against the test server, first with a logged-in account and
 * then with none. Login happens once per process: the companion's loggedIn flag makes later logIn
 * calls return at once, and players gives each test instance a new friend address. Each test
 * prepares state with host.server helpers, drives the SDK with bridge or sdk script lines and
 * waits, then checks host.heard, the log lines under a tag, standard output, or files on disk.
 */
package com.sellerex.id

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import com.sellerex.id.ui.remoteassets.AssetCache
import start.Host
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The bridge's data jobs with a logged-in account, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class DataJobsTest {
	private val host = Host {}
	/**
	 * Because of the pre-increment, the first instance gets the number 1 and the next gets 2. The
	 * friend address is therefore new even though the server already holds earlier players.
	 */
	private val bob = "bob${++players}@example.com"

	/** Logs in (once a process: the SDK keeps its account) through its window as a player does: e-mail, the PIN the stand-in mailed, confirm (the host binds). */
	private fun logIn() {
		if (loggedIn) return
		// The flag is set before the steps run, so a first login that fails is not retried by
		// later tests.
		loggedIn = true
		host.server.addPlayer(me, "Me")
		host.run(listOf("bridge setGameAccountToken game-token", "bridge openWindow login \"\"", "wait 500"))
		host.logIn(me)
		host.run(listOf("tap okButton", "wait 1000"))
		// The game closes the window and refreshes the profile, which brings the SDK's services to the account.
		host.run(listOf("bridge closeWindow", "bridge requestProfileInfo", "wait 1500"))
	}

	/** Bob is the player's friend: he asked, the player asks back. */
	private fun befriendBob(): String {
		// addPlayer returns the player's id, which the script lines then use to name that player.
		val scid = host.server.addPlayer(bob, "Bob")
		host.server.sendFriendRequestFrom(bob, me)
		host.run(listOf("sdk createFriendRequest $scid null", "wait 500"))
		return scid
	}

	/**
	 * Joins every message logged under the tag with newlines, so substring and regex checks see
	 * all of them. The same string also serves as the failure message.
	 */
	private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).joinToString("\n") { it.msg }

	@Test fun requestProfileInfo() {
		logIn()
		befriendBob()
		host.server.addPlayer("carl@example.com", "Carl")
		host.server.sendFriendRequestFrom("carl@example.com", me)
		host.server.addItem(me, "pass-1", "game")
		host.run(listOf("bridge requestProfileInfo", "wait 3000"))
		assertTrue(host.heard.toString(), host.heard.any { it.startsWith("friends(") && "Bob" in it })
		// The regex requires a nonzero first digit for the count. "setNotificationBadge(abc, 2"
		// matches, while "setNotificationBadge(abc, 0" does not.
		assertTrue(host.heard.toString(), host.heard.any { Regex("setNotificationBadge\\(\\w+, [1-9]").containsMatchIn(it) })
	}

	@Test fun requestImageDataForAvatarString() {
		logIn()
		host.run(listOf("bridge requestImageDataForAvatarString ${host.server.assetsUrl}/Android/logo.png",
			"bridge requestImageDataForAvatarString 0,bear,#E9E9E9,#A0C8F0", "wait 1000"))
		// Keeps what follows "width=" in each reply. Two replies are expected, one per request,
		// and neither may report a width of 0.
		val images = host.heard.filter { it.startsWith("avatarImageData(") }.map { it.substringAfter("width=") }
		assertEquals(images.toString(), 2, images.size)
		assertFalse(images.toString(), images.any { it.startsWith("0,") })
	}

	@Test fun reportProfileNameAndImage() {
		logIn()
		val scid = host.server.addPlayer(bob, "Bob")
		val out = ByteArrayOutputStream()
		val stdout = System.out
		// Standard output is captured because the report lines checked below are printed there.
		// The finally block restores it even if run throws.
		System.setOut(PrintStream(out, true))
		try {
			host.run(listOf("bridge reportProfileName Bob $scid", "bridge reportProfileImage ${host.server.baseUrl}/images/x.jpg $scid", "wait 1000"))
		} finally {
			System.setOut(stdout)
		}
		assertTrue(out.toString(), "reports $scid: Bob" in out.toString())
		assertTrue(out.toString(), "reports $scid: ${host.server.baseUrl}/images/x.jpg" in out.toString())
	}

	@Test fun preloadAndClearCaches() {
		logIn()
		host.run(listOf("bridge preload", "wait 1500"))
		// The !! chain fails the test if the SDK's weak context is gone or there is no asset
		// directory.
		val files = AssetCache.getLocalAssetsDir(SupercellId.weakContext!!.get()!!)!!
		val before = files.walk().count { it.isFile }
		host.run(listOf("bridge clearAssetsFromDisk", "bridge clearAssetsFromMemoryCache", "sdk clearTemporaryAssetsFromDisk",
			"sdk clearImageAssetsFromMemoryCache", "bridge clearCaches", "bridge clearTutorialComplete", "wait 1000"))
		// The check only needs fewer files than after the preload, not an empty directory.
		assertTrue("$before files before", files.walk().count { it.isFile } < before)
	}

	@Test fun notificationShowsOverTheGame() {
		logIn()
		host.server.addPlayer(bob, "Bob")
		host.run(listOf("bridge setNotificationsAllowed true", "wait 500"))
		// sendFriendRequestFrom returns whether the server delivered the request.
		assertTrue(host.server.sendFriendRequestFrom(bob, me))
		host.pass(2000)
		assertTrue(host.texts().toString(), host.texts().any { "Bob" in it })
		// The notification is shown while the game stays the top activity, so no SDK window was
		// opened for it.
		assertEquals(host.game, host.topActivity())
	}

	@Test fun presenceUpdates() {
		logIn()
		befriendBob()
		host.run(listOf("bridge requestProfileInfo", "wait 1000"))
		// The log is cleared, so the search below only sees entries written after the presence
		// change.
		ShadowLog.clear()
		assertTrue(host.server.setPresence(bob, "game-prod", "ONLINE"))
		host.pass(1500)
		assertTrue(logs("SupercellId"), "updatePresences" in logs("SupercellId"))
	}

	@Test fun claimShopItem() {
		logIn()
		host.server.addItem(me, "pass-2", "game")
		host.run(listOf("sdk claimShopItem pass-2", "wait 1000"))
		// The group captures the token field. For "Shop claim result pass-2 abc null" it yields
		// "abc", and the !! fails the test if no such line exists.
		val token = Regex("Shop claim result pass-2 (\\S+) null").find(logs("App"))!!.groupValues[1]
		host.run(listOf("sdk completeClaimShopItem $token", "wait 1000"))
		assertTrue(logs("App"), "Shop confirm claim result $token" in logs("App"))
	}

	@Test fun claimingAnItemNotOwnedFails() {
		logIn()
		host.run(listOf("sdk claimShopItem pass-none", "wait 1000"))
		// The lookahead demands a non-null error after the null token. "... pass-none null xyz"
		// matches, while "... pass-none null null" does not.
		assertTrue(logs("App"), Regex("Shop claim result pass-none null (?!null\\b)\\S+").containsMatchIn(logs("App")))
	}

	@Test fun requestConnectedGames() {
		logIn()
		host.run(listOf("sdk requestConnectedGames", "wait 1000"))
		assertTrue(logs("SupercellId"), "connectedGames: " in logs("SupercellId"))
	}

	@Test fun createFriendRequest() {
		logIn()
		val scid = befriendBob()
		host.run(listOf("bridge requestProfileInfo", "wait 1000"))
		assertTrue(host.heard.toString(), host.heard.any { it.startsWith("friends(") && scid in it })
	}

	@Test fun requestBackgroundTimeoutArmsNothingUnlessRunInBackground() {
		logIn()
		// The login leaves the SDK running in the foreground, and the call returns false there.
		assertFalse(SupercellId.requestBackgroundTimeout())
	}

	@Test fun queries() {
		logIn()
		assertEquals(1, host.bridgeClass.getMethod("getAccountsCount").invoke(host.bridge))
		assertTrue(host.bridgeClass.getMethod("getCurrentAccount").invoke(host.bridge).toString().contains(me))
		assertEquals("4884-A", host.bridgeClass.getMethod("getVersionString").invoke(host.bridge))
	}

	/**
	 * These fields live in the companion because JUnit creates a new instance for every test,
	 * while the SDK's account lasts for the whole process.
	 */
	companion object {
		const val me = "me@example.com"
		var players = 0
		var loggedIn = false
	}
}

/** The jobs that need an account, with none logged in: the code answers each without asking the servers. */
@RunWith(RobolectricTestRunner::class)
class DataJobsLoggedOutTest {
	/**
	 * Every logged-out test starts with the game token given and no login.
	 */
	private val host = Host {}.apply { run(listOf("bridge setGameAccountToken game-token", "wait 500")) }

	@Test fun requestProfileInfoFails() {
		host.run(listOf("bridge requestProfileInfo", "wait 500"))
		assertTrue(host.heard.toString(), "profileInfoFailed()" in host.heard)
	}

	@Test fun claimShopItemIsNotLoggedIn() {
		host.run(listOf("sdk claimShopItem pass-1", "sdk completeClaimShopItem token-1", "wait 500"))
		// containsAll requires both lines but not their order. The joined messages are shown if
		// the check fails.
		assertTrue(ShadowLog.getLogsForTag("App").joinToString { it.msg }, ShadowLog.getLogsForTag("App").map { it.msg }
			.containsAll(listOf("Shop claim result pass-1 null not_logged_in", "Shop confirm claim result token-1 not_logged_in")))
	}

	@Test fun requestConnectedGamesFails() {
		host.run(listOf("sdk requestConnectedGames", "wait 500"))
		assertTrue(ShadowLog.getLogsForTag("SupercellId").any { it.msg == "connectedGamesFailed" })
	}
}
