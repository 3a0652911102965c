package start

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Base64

/** Runs an example script as the start does: every line runs, and the last screen shows each of [shown]. */
fun example(script: String, vararg shown: String): List<String> {
    val out = mutableListOf<String>()
    Host { out += it }.run(File(script).readLines())
    assertTrue(out.joinToString("\n"), out.none { "cannot run" in it })
    val last = out.last { it.startsWith("  shows:") }
    shown.forEach { assertTrue("$it in $last", it in last) }
    return out
}

/** The claims of an ID token (a JWT): its middle part. */
fun claims(token: String) = JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1])))

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StartTest {
    // The README's example script: through the tutorial to the login screen, then the game closes the window.
    @Test fun exampleScriptRunsAndTheGameHearsTheWindowClose() {
        val out = example("start.txt")
        assertTrue(out.any { it.startsWith("  shows:") && "[Email address]" in it })
        assertEquals("  listener windowDidDismiss()", out.last { it.startsWith("  listener") })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class RegisterScriptTest {
    @Test fun registersAfterAWrongPin() {
        val out = example("scripts/register.txt", "Anna", "Online")
        assertTrue(out.any { it.startsWith("  shows: Wrong PIN") })
        assertTrue(out.any { it.startsWith("  listener bindAccount(") })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class LoginScriptTest {
    @Test fun logsInAndTheGameBinds() {
        val out = example("scripts/login.txt", "Anna", "Online")
        assertTrue(out.any { it.startsWith("  listener bindAccount(") })
        // The avatar's image reaches the game; its bytes print as their count.
        assertTrue(out.any { Regex("  listener avatarImageData\\(AvatarImageData\\(data=\\d+ bytes, ").containsMatchIn(it) })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GamePageScriptTest {
    @Test fun gamesTabOpensTheGamePage() { example("scripts/game-page.txt", "Top friends in The Game", "Bob") }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PictureScriptTest {
    @Test fun galleryPictureUploadedAndSaved() {
        example("scripts/picture.txt", "Anna")
        assertTrue(Host.servers.profile("anna@example.org").contains("imageURL"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PushScriptTest {
    @Test fun friendRequestPushedToTheGameShowsItsCard() {
        val out = example("scripts/push.txt", "Ann wants to be your friend")
        assertTrue(out.any { it.startsWith("  push handleNotification(") })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DeviceScriptTest {
    // Memory left and its threshold, the thermal state, notifications enabled (the values, not the objects made).
    @Test fun deviceUtilsGiveTheDeviceState() {
        assertEquals(listOf("2147483648", "268435456", "0", "true"), example("scripts/device.txt").filter { it.startsWith("  = ") && '@' !in it }.map { it.drop(4) })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class NotificationTapScriptTest {
    // The tap's extras reach the game's C#, which consumePendingOpenPayload gives once.
    @Test fun tappedNotificationReachesTheGameOnce() {
        assertEquals(1, example("scripts/notification-tap.txt").count { it == "  = id=n1&page=home" })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SupportScriptTest {
    @Test fun supportSdkRunsAgainstItsStandIn() {
        val out = example("scripts/support.txt")
        assertTrue(out.contains("  ElmerenEventListener onUnreadMessageCountChanged(2)"))
        // The support page opens, then a support push shows and its tap opens its page.
        assertTrue(out.contains("  = Reply | We answered"))
        assertEquals(2, out.count { it == "  ElmerenEventListener onSupportOpened()" })
        assertTrue(Host.supportServer.requests.any { it.startsWith("POST /push-token") && "\"token\":\"push-1\"" in it })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ClaimScriptTest {
    // The claim's log line gives the token that completes it; the stand-in keeps no item; an item not owned logs its error.
    @Test fun claimCompletedWithTheTokenFromTheLog() {
        val out = example("scripts/claim.txt")
        val token = out.firstNotNullOf { Regex("  log App: Shop claim result pass-7 (\\S+) null").matchEntire(it) }.groupValues[1]
        assertTrue(out.contains("  log App: Shop confirm claim result $token null"))
        assertTrue(out.contains("  = []"))
        assertTrue(out.contains("  log App: Shop claim result pass-9 null item_not_found"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class TokenLoginScriptTest {
    @Test fun accountSharedByAnotherGameLogsIn() {
        val out = example("scripts/token-login.txt", "Game connected")
        assertTrue(out.any { it.startsWith("  listener bindAccount(") })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class QrCodeScriptTest {
    // Back closes the QR code's dialog; Bob's profile stays under it.
    @Test fun backClosesTheQrCode() { example("scripts/qr-code.txt", "Bob", "Friend", "Games") }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GoogleSignInScriptTest {
    // With no Google account on the phone the sign-in screen's failure reaches the game; with one, its id and an ID token
    // naming it. Each time the activity closes.
    @Test fun signInResultReachesTheGame() {
        val host = Host()
        host.run(File("scripts/google-sign-in.txt").readLines())
        assertEquals("onFailure(com.google.android.gms.common.api.ApiException: ${GoogleSignInStatusCodes.SIGN_IN_FAILED}: )", host.heard[0])
        val (id, token) = Regex("onSuccess\\((\\d+)\t(\\S+)\\)").matchEntire(host.heard[1])!!.destructured
        assertEquals(listOf("104925876543210987654", id, "ann@gmail.com"), listOf(id, claims(token).getString("sub"), claims(token).getString("email")))
        assertEquals(2, host.heard.size)
        assertEquals(host.game, host.topActivity())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CredentialSignInScriptTest {
    // With no credential provider the failure reaches the game; with a Google account on the phone, its id and an ID token
    // naming it and the client id asked for.
    @Test fun credentialReachesTheGame() {
        val heard = example("scripts/credential-sign-in.txt").filter { it.startsWith("  GoogleCredentialCallback ") }
        assertTrue(heard[0], heard[0].startsWith("  GoogleCredentialCallback onFailure(") && "no provider" in heard[0])
        val (id, token) = Regex("  GoogleCredentialCallback onSuccess\\((\\d+), (\\S+)\\)").matchEntire(heard[1])!!.destructured
        assertEquals(listOf("104925876543210987654", id, "ann@gmail.com", "server-client-id"),
            listOf(id, claims(token).getString("sub"), claims(token).getString("email"), claims(token).getString("aud")))
        assertEquals(2, heard.size)
    }
}
