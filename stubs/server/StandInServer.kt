// Stand-in for the game's servers, on this machine: the SDK's HTTP API (ingame account, ingame settings, social,
// presence, inventory, account, event), its websocket and its asset CDN, over HTTPS on one local port. It answers
// each endpoint the SDK calls from the request and a small in-memory state, mails PINs by printing them, and can
// act as other players, pushing the matching ServerMessage frames to the SDK's socket (with socket notifications off in
// the remote configuration it serves, push tokens to the game instead, through a hook the start sets). Not the game's servers.
package stubs.server

import com.google.protobuf.Timestamp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sellerex.websocket.proxy.protocol.ClientToken
import com.sellerex.websocket.proxy.protocol.ServerMessage
import com.sellerex.websocket.proxy.protocol.chat.ChatMessage
import com.sellerex.websocket.proxy.protocol.chat.ChatNewMessage
import com.sellerex.websocket.proxy.protocol.common.IdImage
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationAddIngameFriends
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom
import com.sellerex.websocket.proxy.protocol.notifications.promotion.FriendRequestSender
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusAvailable
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusDonationReceived
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived
import com.sellerex.websocket.proxy.protocol.notifications.store.ShopItemType
import com.sellerex.websocket.proxy.protocol.presence.AppStatus
import com.sellerex.websocket.proxy.protocol.presence.Presence
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
import com.sellerex.websocket.proxy.protocol.presence.PresenceStatus
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection

/**
 * One server for every host of util/ApiUrls: point the API URLs at [baseUrl] + "/api/…", the socket at
 * [webSocketUrl] and the assets at [assetsUrl]. Clients trust it through [clientCertificates] or [installTrust].
 */
class StandInServer(private val assetsDir: File = File("stubs/server/assets")) {

	private val server = MockWebServer()
	private val serverLog = Logger.getLogger(MockWebServer::class.java.name)  // held, so its level stays set
	private val root = HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in root").build()
	private val serverCertificate = HeldCertificate.Builder().signedBy(root).commonName("127.0.0.1")
		.addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()

	/** What a client needs to trust the stand-in: its root certificate (sslSocketFactory(), trustManager()). */
	val clientCertificates: HandshakeCertificates = HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build()

	// Signs the asset manifest and the tokens; a key of the stand-in's own, which the SDK does not know.
	private val signingKey = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
	private val random = SecureRandom()

	private class Image(val id: String, val url: String)
	private class Item(val id: String, val productId: String, val applications: List<String>, var status: JSONObject)
	private class Account(var email: String, val scid: String) {
		var name: String? = null
		var avatarImage: String? = null
		var image: Image? = null
		var underReview: Image? = null
		var forcedOffline = false
		var blockRequests = false
		var marketing = false
		val scopes = linkedMapOf<String, Boolean>()
		val games = linkedSetOf<String>()
		val presence = linkedMapOf<String, PresenceStatus>()
		val items = mutableListOf<Item>()
		var recoveryPhone: String? = null
		var remainingCodes = 0
	}
	private class PendingPin(val pin: String, val game: String?)
	private class PinAuthentication(val scope: String, val identifier: String, val pin: String, val account: Account?)
	private class Bind(val account: Account, val gameToken: String?, val game: String?)

	private val accounts = linkedMapOf<String, Account>()                // by e-mail
	private val scidTokens = mutableMapOf<String, Account>()
	private val revokedTokens = mutableSetOf<String>()
	private val gameTokens = mutableMapOf<String, Account>()             // game account tokens bound to an account
	private val bindTokens = mutableMapOf<String, Bind>()
	private val pendingLogins = mutableMapOf<String, PendingPin>()       // by e-mail, for create and login
	private val pinStates = mutableMapOf<String, PinAuthentication>()
	private val authenticationTokens = mutableMapOf<String, PinAuthentication>()
	private val recoveryCodes = mutableMapOf<String, List<String>>()
	private val lastPins = mutableMapOf<String, String>()
	private val lastInvites = mutableMapOf<String, String>()            // by invitee e-mail: "type payload"
	private val games = linkedSetOf<String>()
	private val requests = mutableMapOf<Pair<String, String>, Long>()   // (from scid, to scid) -> time
	private val friendships = mutableMapOf<Set<String>, Long>()
	private val feeds = mutableMapOf<String, MutableList<JSONObject>>()
	private val feedMembers = mutableMapOf<String, MutableSet<String>>()
	private val uploads = mutableMapOf<String, Pair<Account, ByteArray>>()
	private val promotions = mutableMapOf<String, JSONObject>()
	private val sockets = mutableMapOf<WebSocket, ClientToken>()
	private var sequenceNumber = 0
	/** The review's verdict on each uploaded image: REVIEW_STATUS_YES, REVIEW_STATUS_MAYBE (stays under review) or REVIEW_STATUS_NO. */
	var imageReview = "REVIEW_STATUS_YES"
	/** What players reported: "<reporter scid> reports <scid>: <name or image URL>". */
	val reports = mutableListOf<String>()
	/** API methods (e.g. "recoveryCodes.generate") that answer 503 while listed, as a server that is briefly down does. */
	val unavailable: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
	/** The push service: gets each push token for the game, as a device would. */
	var pushed: ((String) -> Unit)? = null

	private class Failure(val error: String) : Exception(error)
	private class Unauthorized : Exception()

	/** Starts the server; read the URLs only after this. */
	fun start(): StandInServer {
		serverLog.level = Level.WARNING
		server.useHttps(HandshakeCertificates.Builder().heldCertificate(serverCertificate).build().sslSocketFactory(), false)
		server.setDispatcher(object : Dispatcher() {
			override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StandInServer) { route(request) }
		})
		server.start(InetAddress.getByName("127.0.0.1"), 0)
		return this
	}

	fun shutdown() = server.shutdown()

	/** e.g. https://127.0.0.1:PORT; the API lives under /api/ingame/account, /api/social, /api/presence, … */
	val baseUrl: String get() = "https://127.0.0.1:${server.port}"
	val webSocketUrl: String get() = "wss://127.0.0.1:${server.port}/ws"
	val assetsUrl: String get() = "$baseUrl/assets"

	/**
	 * Trusts the stand-in in this JVM: as HttpsURLConnection's default (with the [others] beside it), and as the
	 * default trust store that OkHttp clients built afterwards (the SDK's websocket) read.
	 */
	fun installTrust(vararg others: X509Certificate) {
		HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder().addTrustedCertificate(root.certificate())
			.apply { others.forEach { addTrustedCertificate(it) } }.build().sslSocketFactory())
		val store = KeyStore.getInstance("JKS").apply { load(null, null); setCertificateEntry("stand-in", root.certificate()) }
		val file = File.createTempFile("stand-in", ".jks").apply { deleteOnExit() }
		file.outputStream().use { store.store(it, "stand-in".toCharArray()) }
		System.setProperty("javax.net.ssl.trustStore", file.path)
		System.setProperty("javax.net.ssl.trustStorePassword", "stand-in")
		System.setProperty("javax.net.ssl.trustStoreType", "JKS")
	}

	// --- What a game and other players do ---

	/** How many SDK sockets are open. */
	@Synchronized fun openSockets(): Int = sockets.size

	/** The last PIN mailed to [email] (or texted to a phone number). */
	@Synchronized fun lastPin(email: String): String? = lastPins[email]

	/** [email]'s own profile as the SDK gets it, with its subscriptions: what the player's settings changed. */
	@Synchronized fun profile(email: String): String = ownProfile(account(email)).put("subscriptions", subscriptions(account(email))).toString()

	/** The type and payload of the last game invite sent to [email] through friends.sendInviteToPlay. */
	@Synchronized fun lastInvite(email: String): String? = lastInvites[email]

	/** The game's own server completes a bind with the bind token the SDK handed to the game, for its game account [gameToken]. */
	@Synchronized fun bind(bindToken: String, gameToken: String): Boolean {
		val bind = bindTokens.remove(bindToken) ?: return false
		bind.game?.let { bind.account.games += it }
		(bind.gameToken ?: gameToken.takeIf { it.isNotEmpty() })?.let { gameTokens[it] = bind.account }
		return true
	}

	/** The game's own server issues its game account token: a JWT naming the player [pid] and the game [pt], which pushes name too. */
	fun gameAccountToken(pid: String, pt: String): String = jwt(JSONObject().put("pid", pid).put("pt", pt))

	/** Signs [email] out everywhere: its tokens are no longer accepted (HTTP 401). */
	@Synchronized fun revokeTokens(email: String) {
		val account = accounts[email] ?: return
		revokedTokens += (scidTokens.filterValues { it == account } + gameTokens.filterValues { it == account }).keys
		scidTokens.values.removeAll { it == account }
		gameTokens.values.removeAll { it == account }
	}

	/** Another player, with a name and an avatar; returns its scid. */
	@Synchronized fun addPlayer(email: String, name: String): String {
		val account = accounts.getOrPut(email) { Account(email, newId()) }
		account.name = name
		val names = conf().optJSONArray("names")
		account.avatarImage = names?.let { "0,${it.getString(accounts.size % it.length())},#E9E9E9,#A0C8F0" }
		return account.scid
	}

	/** Another game on this device signed [email] in and connected [game]; returns the scid token that game shares. */
	@Synchronized fun signInElsewhere(email: String, game: String): String = account(email).let { it.games += game; scidToken(it) }

	/** The player uploads a picture, which the review accepts; returns its URL. */
	@Synchronized fun setPicture(email: String, image: ByteArray): String {
		val id = newId()
		uploads[id] = account(email) to image
		return "$baseUrl/images/$id.jpg".also { account(email).image = Image(id, it) }
	}

	/** The player connects [game] to their account, as binding in that game does. */
	@Synchronized fun connectGame(email: String, game: String) {
		account(email).games += game
		games += game
	}

	@Synchronized fun sendFriendRequestFrom(fromEmail: String, toEmail: String): Boolean {
		val from = account(fromEmail)
		val to = account(toEmail)
		if (setOf(from.scid, to.scid) in friendships) return false
		requests[from.scid to to.scid] = System.currentTimeMillis()
		return push(to, "FRIEND_REQUEST_CREATED", person(from)) { notification ->
			notification.setFriendRequestCreated(NotificationFriendRequestCreated.newBuilder()
				.setRequesterAccount(socialAccount(from)).setRequesterName(from.name ?: "").setRequesterImage(image(from)).build())
		}
	}

	@Synchronized fun sendInviteToPlay(fromEmail: String, toEmail: String, application: String): Boolean {
		val from = account(fromEmail)
		val link = "$baseUrl/play/$application?scid=${from.scid}"
		val messageKey = "ingame_invite_to_play_notification_message"
		val buttonKey = "ingame_invite_to_play_notification_play_btn"
		return push(account(toEmail), "INVITE_TO_PLAY", JSONObject().put("inviterApplication", application).put("inviterAccountId", from.scid)
			.putOpt("inviterName", from.name).putOpt("inviterAvatarImage", from.avatarImage).putOpt("inviterImageURL", from.image?.url)
			.put("link", link).put("messageKey", messageKey).put("buttonKey", buttonKey)) { notification ->
			notification.setInviteToPlayReceived(NotificationInviteToPlayReceived.newBuilder()
				.setInviterApplication(application).setInviterAccount(socialAccount(from)).setInviterName(from.name ?: "")
				.setInviterImage(image(from)).setLink(link).setMessageKey(messageKey).setButtonKey(buttonKey).build())
		}
	}

	@Synchronized fun sendChatMessage(fromEmail: String, feedId: String, message: String): Boolean {
		val from = account(fromEmail)
		postToFeed(from, feedId, message)
		val chat = ChatMessage.newBuilder().setNewMessage(ChatNewMessage.newBuilder().setFeedId(feedId).setMessage(message)
			.setSenderId(from.scid).build()).build()
		return feedMembers[feedId].orEmpty().filter { it != from.scid }
			.map { scid -> send(accounts.values.first { it.scid == scid }, ServerMessage.newBuilder().setChat(chat)) }.any { it }
	}

	/** A season pass of [application] given by another player; it waits in the receiver's inventory. */
	@Synchronized fun sendGift(fromEmail: String, toEmail: String, productId: String, application: String): Boolean {
		val from = account(fromEmail)
		val to = account(toEmail)
		val now = System.currentTimeMillis()
		val item = Item(newId(), productId, listOf(application), JSONObject().put("status", "RECEIVE_PENDING")
			.put("donatorAccountId", from.scid).putOpt("donatorProfileName", from.name)
			.putOpt("donatorProfileAvatarImage", from.avatarImage).putOpt("donatorProfileImageURL", from.image?.url).put("timestamp", now))
		to.items += item
		val status = IdShopItemStatus.newBuilder().setDonationReceived(IdShopItemStatusDonationReceived.newBuilder()
			.setFromScid(from.scid).setName(from.name ?: "").setImage(image(from))
			.setTimestamp(Timestamp.newBuilder().setSeconds(now / 1000).setNanos((now % 1000).toInt() * 1_000_000).build()).build()).build()
		val shopItem = com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem.newBuilder().setId(item.id)
			.setProductId(productId).setType(ShopItemType.SEASON_PASS).addApplications(application).setStatus(status).build()
		return push(to, "DONATION_RECEIVED_V1", item(item).put("token", newId())) { notification ->
			notification.setDonationReceived(NotificationDonationReceived.newBuilder().setShopItem(shopItem).setToken(newId()).build())
		}
	}

	/** A message of the game's own, told by its localisation key, with a button opening [link]. */
	@Synchronized fun sendCustom(toEmail: String, messageKey: String, buttonKey: String, link: String): Boolean =
		push(account(toEmail), "CUSTOM", JSONObject().put("messageKey", messageKey).putOpt("buttonKey", buttonKey.ifEmpty { null }).put("link", link)
			.put("logoImageKey", "logo.png")) { it.setCustom(NotificationCustom.newBuilder().setMessageKey(messageKey).setButtonKey(buttonKey)
			.setLink(link).setLogoImageKey("logo.png").build()) }

	/** An offer: its content (v2: link, icon, English texts) is served at the dataJsonUrl the frame carries. */
	@Synchronized fun sendPromotion(toEmail: String, message: String, link: String): Boolean {
		val token = newId()
		promotions[token] = JSONObject().put("v2", JSONObject().put("link", link).put("iconUrl", "$assetsUrl/Android/xhdpi/AccountIcon.png")
			.put("localizations", JSONObject().put("en", JSONObject().put("messageKey", message).put("openKey", "Open").put("dismissKey", "Later"))))
		val url = "$baseUrl/promotions/$token.json"
		return push(account(toEmail), "PROMOTION", JSONObject().put("token", token).put("dataJsonUrl", url)) {
			it.setPromotion(NotificationPromotion.newBuilder().setToken(token).setDataJsonUrl(url).build())
		}
	}

	/** Asks the player to add the in-game friends the game knows. */
	@Synchronized fun sendAddIngameFriends(toEmail: String): Boolean =
		push(account(toEmail), "ADD_IN_GAME_FRIENDS", JSONObject().put("token", newId())) {
			it.setAddIngameFriends(NotificationAddIngameFriends.newBuilder().setToken(newId()).build())
		}

	/** Tells [toEmail]'s game, signed out or not, who waits for an answer to a friend request. */
	@Synchronized fun sendFriendRequestsPending(toEmail: String): Boolean {
		val to = account(toEmail)
		val from = requests.keys.filter { it.second == to.scid }.map { (scid, _) -> accounts.values.first { it.scid == scid } }
		val data = JSONObject().put("token", newId()).put("count", from.size).put("from", JSONArray(from.map(::person)))
		return push(to, "FRIEND_REQUESTS_PENDING", data) { notification ->
			notification.setFriendRequestsPending(NotificationFriendRequestsPending.newBuilder().setToken(newId()).setCount(from.size).apply {
				from.forEach { addFrom(FriendRequestSender.newBuilder().setFromScid(it.scid).setName(it.name ?: "").setImage(image(it)).build()) }
			}.build())
		}
	}

	/** A product bought in the store is delivered: its item lands in [email]'s inventory and the player is told. */
	@Synchronized fun sendPurchase(email: String, productId: String, application: String, title: String): Boolean {
		val id = addItem(email, productId, application)
		val image = "$assetsUrl/Android/xhdpi/pass_$application.png"
		val product = com.sellerex.websocket.proxy.protocol.notifications.store.IdShopProduct.newBuilder().setApplication(application)
			.putTitle("en", title).setImageUrls(image, image, image).build()
		val shopItem = com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem.newBuilder().setId(id).setProductId(productId)
			.setType(ShopItemType.SEASON_PASS).addApplications(application)
			.setStatus(IdShopItemStatus.newBuilder().setAvailable(IdShopItemStatusAvailable.getDefaultInstance()).build()).build()
		val data = JSONObject().put("product", JSONObject().put("application", application).put("title", JSONObject().put("en", title))
			.put("description", JSONObject()).put("imageURL", image).put("backgroundImageURL", image).put("logoImageURL", image))
			.put("productQuantity", 1).put("items", JSONArray().put(item(account(email).items.last()))).put("token", newId())
		return push(account(email), "ITEMS_ADDED_V1", data) { it.setPurchasesReceived(NotificationPurchasesReceived.newBuilder().setProduct(product, 1)
			.addShopItems(shopItem).setToken(newId()).build()) }
	}

	/** The status of each item in [email]'s inventory, as items.list gives it. */
	@Synchronized fun itemStatuses(email: String): List<String> = account(email).items.map { it.status.getString("status") }

	/** The messages posted to [feedId], oldest first. */
	@Synchronized fun feedMessages(feedId: String): List<String> = feeds[feedId].orEmpty().map { it.getString("message") }

	/** An item bought in a game lands in [email]'s inventory, ready to claim. */
	@Synchronized fun addItem(email: String, productId: String, application: String): String {
		val item = Item(newId(), productId, listOf(application), JSONObject().put("status", "AVAILABLE"))
		account(email).items += item
		return item.id
	}

	/** [status] is a PresenceStatus name without its prefix: OFFLINE, ONLINE, IN_OPEN_WORLD, … */
	@Synchronized fun setPresence(email: String, application: String, status: String): Boolean {
		val account = account(email)
		account.presence[application] = PresenceStatus.valueOf("STATUS_$status")
		val message = PresenceMessage.newBuilder().addPresences(presence(account)).build()
		return friendsOf(account).map { send(it, ServerMessage.newBuilder().setPresence(message)) }.any { it }
	}

	// --- Routing ---

	private fun route(request: RecordedRequest): MockResponse {
		val path = request.path.substringBefore('?')
		return try {
			when {
				path == "/ws" -> webSocket(request)
				path == "/assets/AssetManifest.jwt" -> MockResponse().setHeader("Date", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
					.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC))).setBody(manifest())  // a CDN dates its replies; the SDK keeps it as the conf version
				path.startsWith("/assets/") -> asset(path.removePrefix("/assets/"))
				path.startsWith("/images/") -> uploads[path.removePrefix("/images/").substringBefore('.')]
					?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it.second)) } ?: notFound()
				path.startsWith("/promotions/") -> promotions[path.removePrefix("/promotions/").removeSuffix(".json")]?.let { MockResponse().setBody(it.toString()) } ?: notFound()
				path.startsWith("/qr/") -> qrCode(path.removePrefix("/qr/").substringBefore('.'))
				path == "/api/presence/v1/state.get" -> MockResponse().setHeader("Content-Type", "application/x-protobuf")
					.setBody(Buffer().write(presenceState(caller(request)).toByteArray()))
				path.startsWith("/api/") -> api(path.removePrefix("/api/"), request)
				else -> notFound()
			}
		} catch (e: Unauthorized) {
			MockResponse().setResponseCode(401)
		}
	}

	private fun api(path: String, request: RecordedRequest): MockResponse {
		val form = request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
			URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
		}
		val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")
		if (path.substringAfterLast('/') in unavailable) return MockResponse().setResponseCode(503)
		val reply = try {
			val (service, method) = path.split('/', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
			when (service) {
				"ingame" -> ingameAccount(method.removePrefix("account/"), form, bearer)
				"social" -> social(method.removePrefix("v3/"), form, caller(bearer))
				"inventory" -> inventory(method.removePrefix("v2/"), form, inventoryOwner(bearer))
				"account" -> accountApi(method.removePrefix("v2/"), form, bearer)
				"event" -> if (method == "v1/notification.ack") ok() else null
				else -> null
			}
		} catch (e: Failure) {
			JSONObject().put("ok", false).put("error", e.error)
		} catch (e: NoSuchElementException) {
			JSONObject().put("ok", false).put("error", "missing_required_data")
		} ?: return notFound()
		return MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString())
	}

	// --- Ingame account and settings (/api/ingame/account) ---

	private fun ingameAccount(method: String, form: Map<String, String>, bearer: String?): JSONObject? = when (method) {
		"create" -> {
			val email = form.getValue("email")
			if ('@' !in email) throw Failure("invalid_email_address")
			if (email in accounts) throw Failure("email_already_registered")
			pendingLogins[email] = PendingPin(mailPin(email), null)
			ok()
		}
		"create.confirm" -> {
			val email = form.getValue("email")
			confirmPin(email, form.getValue("pin"))
			val account = Account(email, newId()).also { accounts[email] = it }
			ok(JSONObject().put("scidToken", scidToken(account)).put("bindToken", bindToken(account, bearer, null)))
		}
		"login" -> {
			val email = form.getValue("email")
			if (email !in accounts) throw Failure("account_not_found")
			form["game"]?.let { games += it }
			pendingLogins[email] = PendingPin(mailPin(email), form["game"])
			ok()
		}
		"login.validate" -> {
			val email = form.getValue("email")
			val game = pendingLogins[email]?.game
			checkPin(email, form.getValue("pin"))
			validated(accounts.getValue(email), game)
		}
		"login.confirm" -> {
			val email = form.getValue("email")
			val game = confirmPin(email, form.getValue("pin")).game
			connection(accounts.getValue(email), bearer, game)
		}
		"tokenLogin.validate" -> {
			val game = form.getValue("application").substringBeforeLast('-').also { games += it }
			validated(scidTokens[form.getValue("scid_token")] ?: throw Failure("login_error_invalid_token"), game)
		}
		"tokenLogin.confirm" -> {
			val game = form.getValue("application").substringBeforeLast('-')
			connection(scidTokens[form.getValue("scid_token")] ?: throw Failure("login_error_invalid_token"), bearer, game)
		}
		"info.get" -> {
			val account = caller(bearer)
			ok(JSONObject().put("availableSystems", availableSystems())
				.put("connectedSystems", JSONArray(account.games.map { JSONObject().put("system", it) })))
		}
		"settings.get" -> ok(subscriptions(caller(bearer)))
		"settings.set" -> {
			val account = caller(bearer)
			account.marketing = form["accept_marketing"] == "true"
			ok(subscriptions(account))
		}
		"settings.setConsent" -> {
			val account = caller(bearer)
			val scope = form.getValue("marketing_scope")
			if (scope !in games) throw Failure("generic")
			account.scopes[scope] = form["marketing_scope_consent"] == "true"
			ok(scope(account, scope))
		}
		else -> null
	}

	private fun validated(account: Account, game: String?): JSONObject {
		val bound = game != null && game in account.games
		return ok(JSONObject().put("isBound", bound).putOpt("system", if (bound) JSONObject().put("system", game) else null))
	}

	/** A bound game loads the account; otherwise the SDK gets a bind token for the game to complete. */
	private fun connection(account: Account, gameToken: String?, game: String?): JSONObject {
		val data = JSONObject().put("scidToken", scidToken(account))
		if (game != null && game in account.games) {
			gameToken?.takeIf { it.isNotEmpty() }?.let { gameTokens[it] = account }
		} else {
			data.put("bindToken", bindToken(account, gameToken, game))
		}
		return ok(data)
	}

	private fun subscriptions(account: Account) = JSONObject().put("email_marketing_permission", account.marketing)
		.put("marketing_scope_consents", JSONArray(games.map { scope(account, it) }))

	private fun scope(account: Account, game: String) = JSONObject().put("scope_id", game)
		.put("scope_localized_name", game).put("scope_consent", account.scopes[game] ?: false)

	// --- Social (/api/social/v3) ---

	private fun social(method: String, form: Map<String, String>, me: Account): JSONObject? = when (method) {
		"session.init" -> ok(ownProfile(me)
			.put("friends", JSONArray(friendsOf(me).map {
				JSONObject().put("scid", it.scid).putOpt("name", it.name).putOpt("avatarImage", it.avatarImage).putOpt("imageURL", it.image?.url)
			}))
			.put("incomingFriendRequestsCount", requests.keys.count { it.second == me.scid })
			.put("items", JSONArray(me.items.map(::item))))
		"friends.createRequest" -> {
			val results = JSONObject()
			for (scid in scids(form["scids"])) {
				val to = accounts.values.firstOrNull { it.scid == scid }
				results.put(scid, when {
					to == null || to == me -> JSONObject().put("ok", false).put("error", "generic")
					to.blockRequests -> JSONObject().put("ok", false).put("error", "friend_request_blocked")
					else -> {
						if (requests.remove(to.scid to me.scid) != null) friendships[setOf(me.scid, to.scid)] = System.currentTimeMillis()
						else if (setOf(me.scid, to.scid) !in friendships) requests[me.scid to to.scid] = System.currentTimeMillis()
						ok()
					}
				})
			}
			ok(JSONObject().put("scids", results).put("appAccounts", JSONObject()))
		}
		"friends.sendInviteToPlay" -> {
			val results = JSONObject()
			for (scid in scids(form["scids"])) {
				val to = accounts.values.firstOrNull { it.scid == scid }
				results.put(scid, if (to != null && setOf(me.scid, scid) in friendships) ok().also {
					lastInvites[to.email] = "${form["inviteType"]} ${form["invitePayload"]}"
					sendInviteToPlay(me.email, to.email, me.games.firstOrNull() ?: "")
				}
				else JSONObject().put("ok", false).put("error", "generic"))
			}
			ok(JSONObject().put("scids", results).put("appAccounts", JSONObject()))
		}
		"friends.acceptRequest" -> {
			val results = JSONObject()
			for (scid in scids(form["scids"])) {
				val from = accounts.values.firstOrNull { it.scid == scid }
				results.put(scid, if (from != null && requests.remove(scid to me.scid) != null) {
					friendships[setOf(me.scid, scid)] = System.currentTimeMillis()
					ok(publicProfile(me, from))
				} else JSONObject().put("ok", false).put("error", "generic"))
			}
			ok(JSONObject().put("scids", results).put("appAccounts", JSONObject()))
		}
		"friends.cancelRequest" -> { requests.remove(me.scid to form.getValue("scid")); ok() }
		"friends.rejectRequest" -> { requests.remove(form.getValue("scid") to me.scid); ok() }
		"friends.remove" -> { friendships.remove(setOf(me.scid, form.getValue("scid"))); ok() }
		"friends.rejectInviteToPlay" -> ok()
		"friends.list" -> {
			val whose = form["scid"]?.let { scid -> accounts.values.firstOrNull { it.scid == scid } ?: throw Failure("generic") } ?: me
			val others = accounts.values.filter { it != whose && relationship(whose, it).getString("status") != "STRANGER" }
			ok(JSONObject().put("friends", JSONArray(others.map { friendInfo(me, it) })))
		}
		"profiles.list" -> {
			val profiles = scids(form["scids"]).mapNotNull { scid -> accounts.values.firstOrNull { it.scid == scid } }
			ok(JSONObject().put("profiles", JSONArray(profiles.map { if (form["format"] == "FULL") publicProfile(me, it) else friendInfo(me, it) })))
		}
		"chat/feed.messages" -> {
			val feedId = form.getValue("feedId")
			feedMembers.getOrPut(feedId) { linkedSetOf() } += me.scid
			val members = JSONObject()
			feedMembers.getValue(feedId).forEach { scid ->
				accounts.values.firstOrNull { it.scid == scid }?.let {
					members.put(scid, JSONObject().put("id", scid).put("scid", scid).put("name", it.name ?: "")
						.putOpt("avatarImage", it.avatarImage).putOpt("imageURL", it.image?.url))
				}
			}
			ok(JSONObject().put("members", members).put("messages", JSONArray(feeds[feedId].orEmpty())))
		}
		"chat/feed.send" -> { postToFeed(me, form.getValue("feedId"), form.getValue("message")); ok() }
		"profile.get" -> when {
			form["scid"] != null -> ok(publicProfile(me, accounts.values.firstOrNull { it.scid == form["scid"] } ?: throw Failure("generic")))
			form["profileId"] != null -> ok(publicProfile(me, accounts.values.firstOrNull { it.scid == form["profileId"] } ?: throw Failure("generic")))
			else -> ok(ownProfile(me))
		}
		"profile.set" -> {
			form["name"]?.let { validateName(it); me.name = it }
			form["avatarImage"]?.let { me.avatarImage = it }
			form["forcedOfflineStatus"]?.let { me.forcedOffline = it == "true" }
			form["blockIncomingFriendRequests"]?.let { me.blockRequests = it == "true" }
			ok(ownProfile(me))
		}
		"profile.validate" -> { validateName(form.getValue("name")); ok() }
		"profile.report", "profile-image.report" -> {
			println("[stand-in] ${me.scid} reports ${form["scid"]}: ${form["name"] ?: form["imageURL"]}")
			reports += "${me.scid} reports ${form["scid"]}: ${form["name"] ?: form["imageURL"]}"
			ok()
		}
		"profile-image.upload" -> {
			val id = newId()
			uploads[id] = me to Base64.getDecoder().decode(form.getValue("image"))
			me.underReview = Image(id, "$baseUrl/images/$id.jpg")
			ok(JSONObject().put("imageId", id).put("processingStatus", "NONE").put("actionStatus", "SUBMITTED"))
		}
		"profile-image.status" -> ok(imageStatus(me, form.getValue("imageId"), "SUBMITTED"))
		"profile-image.complete" -> {
			val id = form.getValue("imageId")
			val accept = form["accept"] == "true"
			val status = imageStatus(me, id, if (accept) "ACCEPTED" else "CANCELLED")
			if (accept && imageReview != "REVIEW_STATUS_MAYBE") me.image = Image(id, status.getString("url"))
			if (me.underReview?.id == id && (!accept || imageReview != "REVIEW_STATUS_MAYBE")) me.underReview = null
			ok(status)
		}
		else -> null
	}

	private fun imageStatus(me: Account, id: String, action: String): JSONObject {
		if (uploads[id]?.first != me) throw Failure("generic")
		return JSONObject().put("imageId", id).put("processingStatus", imageReview).put("actionStatus", action)
			.put("url", "$baseUrl/images/$id.jpg")
	}

	private fun validateName(name: String) {
		val limits = conf().optJSONArray("nameLengthLimits")
		if (name.isBlank() || limits != null && name.length < limits.getInt(0)) throw Failure("profile_name_too_short")
		if (limits != null && name.length > limits.getInt(1)) throw Failure("profile_name_too_long")
	}

	private fun postToFeed(from: Account, feedId: String, message: String) {
		feedMembers.getOrPut(feedId) { linkedSetOf() } += from.scid
		feeds.getOrPut(feedId) { mutableListOf() } += JSONObject().put("id", newId()).put("senderId", from.scid)
			.put("timestamp", System.currentTimeMillis()).put("message", message)
	}

	// --- Inventory (/api/inventory/v2) ---

	private fun inventory(method: String, form: Map<String, String>, me: Account): JSONObject? = when (method) {
		"items.list" -> ok(JSONObject().put("items", JSONArray(me.items.map(::item))))
		"items.claim" -> {
			val item = me.items.firstOrNull { it.productId == form["productId"] && it.status.getString("status") == "AVAILABLE" }
				?: throw Failure("item_not_found")
			item.status = JSONObject().put("status", "CLAIM_IN_PROGRESS").put("claimToken", newId())
			ok(JSONObject().put("item", item(item)))
		}
		"items.claimComplete" -> {
			if (!me.items.removeAll { it.status.optString("claimToken") == form["claimToken"] }) throw Failure("item_not_found")
			ok()
		}
		"items.accept" -> {
			val item = me.items.firstOrNull { it.id == form["itemId"] && it.status.getString("status") == "RECEIVE_PENDING" }
				?: throw Failure("item_not_found")
			item.status = JSONObject().put("status", "AVAILABLE")
			ok(JSONObject().put("item", item(item)))
		}
		"items.reject" -> {
			if (!me.items.removeAll { it.id == form["itemId"] && it.status.getString("status") == "RECEIVE_PENDING" }) throw Failure("item_not_found")
			ok()
		}
		"items.donate" -> {
			val to = accounts.values.firstOrNull { it.scid == form["scid"] } ?: throw Failure("generic")
			val item = me.items.firstOrNull { it.status.getString("status") == "AVAILABLE" && form["application"] in it.applications }
				?: throw Failure("item_not_found")
			item.status = JSONObject().put("status", "DONATE_PENDING").put("receiverAccountId", to.scid)
			to.items += Item(newId(), item.productId, item.applications, JSONObject().put("status", "RECEIVE_PENDING")
				.put("donatorAccountId", me.scid).putOpt("donatorProfileName", me.name).putOpt("donatorProfileAvatarImage", me.avatarImage)
				.putOpt("donatorProfileImageURL", me.image?.url).put("timestamp", System.currentTimeMillis()))
			ok(JSONObject().put("item", item(item)))
		}
		else -> null
	}

	/** A player as a friend request names them. */
	private fun person(account: Account) = JSONObject().put("scid", account.scid).putOpt("name", account.name)
		.putOpt("avatarImage", account.avatarImage).putOpt("imageURL", account.image?.url)

	private fun item(item: Item) = JSONObject().put("id", item.id).put("productId", item.productId).put("type", "SEASON_PASS")
		.put("applications", JSONArray(item.applications)).put("status", item.status)

	// --- Account (/api/account/v2) ---

	private fun accountApi(method: String, form: Map<String, String>, bearer: String?): JSONObject? = when (method) {
		"accounts.batchGetByAccountTokens" -> {
			val data = JSONObject()
			JSONArray(form.getValue("accountTokens")).let { tokens -> (0 until tokens.length()).map { tokens.getString(it) } }
				.mapNotNull { scidTokens[it] }.forEach {
					data.put(it.scid, ok(JSONObject().put("scid", it.scid).putOpt("name", it.name).put("identifier", JSONObject().put("value", it.email))
						.putOpt("avatarImage", it.avatarImage).putOpt("imageURL", it.image?.url).put("applications", connectedSystems(it))))
				}
			ok(data)
		}
		"pinAuthentication.start" -> {
			val me = caller(bearer)
			val scope = form.getValue("scope")
			val identifier = form.getValue("identifier")
			when (scope) {
				"account/identifier.link" -> if (identifier in accounts) throw Failure("email_already_registered")
				"account/recoveryIdentifier.link" -> if (identifier.isBlank()) throw Failure("invalid_phone_number")
				else -> if (identifier != me.email) throw Failure("generic")
			}
			val state = newId()
			pinStates[state] = PinAuthentication(scope, identifier, mailPin(identifier), me)
			ok(JSONObject().put("state", state))
		}
		"pinAuthentication.complete" -> {
			val authentication = pinStates[form.getValue("state")] ?: throw Failure("expired")
			if (authentication.pin != form["pin"]) throw Failure("invalid_pin")
			pinStates.remove(form["state"])
			val token = newId().also { authenticationTokens[it] = authentication }
			ok(JSONObject().put("authentication", JSONObject().put("scope", authentication.scope).put("token", token)))
		}
		"identifier.change" -> {
			val me = caller(bearer)
			authenticated(form["identifierChangeAuthenticationToken"], "account/identifier.change", me)
			val link = authenticated(form["identifierLinkAuthenticationToken"], "account/identifier.link", me)
			accounts.remove(me.email)
			me.email = link.identifier
			accounts[me.email] = me
			ok()
		}
		"recoveryCodes.generate" -> {
			caller(bearer)
			val codes = List(8) { (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("") }
			val token = newId().also { recoveryCodes[it] = codes }
			ok(JSONObject().put("codes", JSONArray(codes)).put("token", token))
		}
		"accountProtection.enable" -> {
			val me = caller(bearer)
			authenticated(form["accountAuthenticationToken"], "account/accountProtection.modify", me)
			val phone = authenticated(form["recoveryIdentifierAuthenticationToken"], "account/recoveryIdentifier.link", me)
			val codes = recoveryCodes.remove(form["recoveryCodesToken"]) ?: throw Failure("expired")
			me.recoveryPhone = phone.identifier
			me.remainingCodes = codes.size
			ok()
		}
		"accountProtection.disable" -> {
			val me = caller(bearer)
			authenticated(form["accountAuthenticationToken"], "account/accountProtection.disable", me)
			me.recoveryPhone = null
			me.remainingCodes = 0
			ok()
		}
		else -> null
	}

	private fun authenticated(token: String?, scope: String, me: Account): PinAuthentication {
		val authentication = authenticationTokens.remove(token) ?: throw Failure("expired")
		if (authentication.scope != scope || authentication.account != me) throw Failure("generic")
		return authentication
	}

	// --- Shapes the SDK parses ---

	private fun ownProfile(me: Account) = JSONObject().put("scid", me.scid)
		.putOpt("name", me.name?.let { JSONObject().put("name", it).put("changeAllowed", 0L) })
		.putOpt("avatarImage", me.avatarImage?.let { JSONObject().put("image", it) })
		.putOpt("imageURL", me.image?.let { JSONObject().put("URL", it.url).put("imageId", it.id).put("changeAllowed", 0L) })
		.putOpt("underReviewImageURL", me.underReview?.let { JSONObject().put("URL", it.url).put("imageId", it.id) })
		.put("universalLink", "$baseUrl/profile?p=${me.scid}")
		.put("qrCodeURL", "$baseUrl/qr/${me.scid}.png")
		.put("forcedOfflineStatus", me.forcedOffline)
		.put("blockIncomingFriendRequests", me.blockRequests)
		.put("availableSystems", availableSystems())
		.put("connectedSystems", connectedSystems(me))
		.put("supportTier", 1)
		.put("identifier", JSONObject().put("value", me.email))
		.putOpt("accountProtection", me.recoveryPhone?.let {
			JSONObject().put("remainingCodes", me.remainingCodes).put("recoveryIdentifier", JSONObject().put("type", "PHONE").put("value", it))
		})

	private fun publicProfile(me: Account, other: Account) = JSONObject().put("scid", other.scid)
		.putOpt("name", other.name).putOpt("avatarImage", other.avatarImage).putOpt("imageURL", other.image?.url)
		.put("universalLink", "$baseUrl/profile?p=${other.scid}")
		.put("qrCodeURL", "$baseUrl/qr/${other.scid}.png")
		.put("relationship", relationship(me, other))
		.put("availableSystems", availableSystems())
		.put("connectedSystems", connectedSystems(other))
		.putOpt("presence", presenceOf(other))
		.put("blockIncomingFriendRequests", other.blockRequests)

	private fun friendInfo(me: Account, other: Account) = JSONObject().put("scid", other.scid)
		.putOpt("name", other.name).putOpt("avatarImage", other.avatarImage).putOpt("imageURL", other.image?.url)
		.putOpt("presence", presenceOf(other))
		.put("relationship", relationship(me, other))
		.put("mutualFriends", friendsOf(me).intersect(friendsOf(other).toSet()).size)
		.put("blockIncomingFriendRequests", other.blockRequests)
		.put("connectedSystems", JSONArray(other.games.toList()))

	private fun relationship(me: Account, other: Account): JSONObject {
		friendships[setOf(me.scid, other.scid)]?.let { return JSONObject().put("status", "FRIEND").put("timestamp", it) }
		requests[me.scid to other.scid]?.let { return JSONObject().put("status", "REQUEST_SENT").put("timestamp", it) }
		requests[other.scid to me.scid]?.let { return JSONObject().put("status", "REQUEST_RECEIVED").put("timestamp", it) }
		return JSONObject().put("status", "STRANGER")
	}

	private fun presenceOf(account: Account): JSONObject? = account.presence.entries.firstOrNull { it.value != PresenceStatus.STATUS_OFFLINE }
		?.let { JSONObject().put("system", it.key.substringBeforeLast('-')).putOpt("username", account.name) }

	/** Each game with its links: the game's own deep link, and its store page for players without it. */
	private fun availableSystems() = JSONArray(games.map { JSONObject().put("system", it).put("deeplink", "$baseUrl/play/$it")
		.put("appStoreLinks", JSONObject().put("android", "$baseUrl/install/$it")) })

	private fun connectedSystems(account: Account) = JSONArray(account.games.map { JSONObject().put("system", it).putOpt("username", account.name) })

	private fun friendsOf(account: Account) = accounts.values.filter { setOf(account.scid, it.scid) in friendships }

	private fun presenceState(me: Account) = PresenceMessage.newBuilder().apply {
		friendsOf(me).filter { it.presence.isNotEmpty() }.forEach { addPresences(presence(it)) }
	}.build()

	private fun presence(account: Account) = Presence.newBuilder().setAccount(socialAccount(account)).apply {
		account.presence.forEach { (app, status) -> addStatus(AppStatus.newBuilder().setApplication(app).setStatus(status).build()) }
	}.build()

	private fun socialAccount(account: Account) = IdSocialAccount.newBuilder()
		.setAccount(com.sellerex.websocket.proxy.protocol.common.Account.newBuilder().setAccount(account.scid).build()).build()

	/** A player's QR code: their profile link, as a PNG. */
	private fun qrCode(scid: String): MockResponse {
		val matrix = QRCodeWriter().encode("$baseUrl/profile?p=$scid", BarcodeFormat.QR_CODE, 200, 200)
		val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
		for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
		return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().also { ImageIO.write(image, "png", it.outputStream()) })
	}

	private fun image(account: Account) = IdImage.newBuilder().setAvatarImage(account.avatarImage ?: "").setImageUrl(account.image?.url ?: "").build()

	// --- Tokens, PINs, helpers ---

	private fun caller(request: RecordedRequest) = caller(request.getHeader("Authorization")?.removePrefix("Bearer "))

	private fun caller(bearer: String?): Account = bearer?.let { scidTokens[it] ?: gameTokens[it] } ?: throw Unauthorized()

	/** A game account token not bound to an account has no inventory here; a revoked token is refused. */
	private fun inventoryOwner(bearer: String?): Account =
		if (bearer.isNullOrEmpty() || bearer in revokedTokens) caller(bearer) else scidTokens[bearer] ?: gameTokens[bearer] ?: throw Failure("not_logged_in")

	private fun account(email: String) = accounts[email] ?: throw IllegalArgumentException("No account $email")

	private fun ok(data: JSONObject = JSONObject()) = JSONObject().put("ok", true).put("data", data)

	private fun notFound() = MockResponse().setResponseCode(404)

	private fun newId() = UUID.randomUUID().toString()

	private fun scids(json: String?): List<String> = json?.let { JSONArray(it) }?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()

	private fun mailPin(to: String): String {
		val pin = (1..6).map { random.nextInt(10) }.joinToString("")
		lastPins[to] = pin
		println("[stand-in mail] To: $to  Your PIN: $pin")
		return pin
	}

	private fun checkPin(email: String, pin: String): PendingPin {
		val pending = pendingLogins[email] ?: throw Failure("login_expired")
		if (pending.pin != pin) throw Failure("invalid_pin")
		return pending
	}

	private fun confirmPin(email: String, pin: String) = checkPin(email, pin).also { pendingLogins.remove(email) }

	private fun scidToken(account: Account) = jwt(JSONObject().put("scid", account.scid).put("iat", System.currentTimeMillis() / 1000))
		.also { scidTokens[it] = account }

	private fun bindToken(account: Account, gameToken: String?, game: String?) = newId()
		.also { bindTokens[it] = Bind(account, gameToken?.takeIf { token -> token.isNotEmpty() }, game) }

	/**
	 * Sends the notification to [to]'s sockets. With socket notifications off in the served configuration, it goes as a
	 * push token to [pushed] instead: for each game account token bound to [to], a JWT naming that game account (pid,
	 * pt) and carrying [type] with [data], the JSON the SDK's parser of that type reads; false when none is delivered.
	 */
	private fun push(to: Account, type: String, data: JSONObject, kind: (NotificationMessage.Builder) -> Unit): Boolean {
		if (conf().optBoolean("webSocketNotifications")) {
			return send(to, ServerMessage.newBuilder().setNotification(NotificationMessage.newBuilder().also(kind).build()))
		}
		val now = System.currentTimeMillis() / 1000
		val games = gameTokens.filterValues { it == to }.keys
			.mapNotNull { runCatching { JSONObject(String(Base64.getUrlDecoder().decode(it.split('.')[1]))) }.getOrNull() }
		games.forEach { pushed?.invoke(jwt(JSONObject().putOpt("pid", it.opt("pid")).putOpt("pt", it.opt("pt")).put("iat", now).put("exp", now + 86400)
			.put("payload", JSONObject().put("type", type).put("data", data)))) }
		return pushed != null && games.isNotEmpty()
	}

	/** Sends the frame to every open socket of [to]; false when it has none. */
	private fun send(to: Account, message: ServerMessage.ServerMessageBuilder): Boolean {
		val bytes = message.setSequenceNumber(++sequenceNumber).build().toByteArray()
		val open = sockets.filter { (_, token) -> scidTokens[token.accountToken] == to || gameTokens[token.appToken] == to }.keys
		open.forEach { it.send(ByteString.of(*bytes)) }
		return open.isNotEmpty()
	}

	// --- Websocket (/ws?token=<ClientToken>) ---

	private fun webSocket(request: RecordedRequest): MockResponse {
		val token = request.requestUrl.queryParameter("token")
			?.let { runCatching { ClientToken.parseFrom(Base64.getUrlDecoder().decode(it)) }.getOrNull() }
			?: return MockResponse().setResponseCode(400)
		if (token.appToken.isEmpty() || token.accountToken.isNotEmpty() && token.accountToken !in scidTokens) {
			return MockResponse().setResponseCode(401)
		}
		return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
			override fun onOpen(webSocket: WebSocket, response: Response) {
				synchronized(this@StandInServer) { sockets[webSocket] = token }
			}

			override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
				webSocket.close(1000, null)
			}

			override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
				synchronized(this@StandInServer) { sockets.remove(webSocket) }
			}

			override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
				synchronized(this@StandInServer) { sockets.remove(webSocket) }
			}
		})
	}

	// --- Asset CDN (/assets) ---

	/** Remote configuration keys set by a test over conf.json's (e.g. "maintenance" = true). */
	val confOverrides = JSONObject()

	private fun conf() = (File(assetsDir.parentFile, "conf.json").takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject())
		.also { conf -> confOverrides.keys().forEach { conf.put(it, confOverrides.get(it)) } }

	private fun md5(file: File) = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

	private fun hashes(dir: File) = JSONObject().also { json -> dir.listFiles()?.filter { it.isFile }?.forEach { json.put(it.name, md5(it)) } }

	/**
	 * The manifest lists the images of assets/Android (the same files for every density bucket), the sounds and
	 * videos of assets/Android/Audio and /Video, and each language of assets/Localizations; conf.json is its conf.
	 */
	private fun manifest(): String {
		val android = JSONObject()
		val images = hashes(File(assetsDir, "Android"))
		listOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi").forEach { android.put(it, images) }
		listOf("Audio", "Video").forEach { android.put(it, hashes(File(assetsDir, "Android/$it"))) }
		val localizations = JSONObject()
		File(assetsDir, "Localizations").listFiles()?.filter { it.isDirectory }?.forEach { localizations.put(it.name, hashes(it)) }
		return jwt(JSONObject().put("RemoteAssets", JSONObject().put("Android", android).put("Localizations", localizations)).put("conf", conf()))
	}

	private fun asset(path: String): MockResponse {
		val parts = path.split('/')
		// Images are asked for under their density bucket: Android/<bucket>/<name>
		val file = if (parts.size == 3 && parts[0] == "Android" && parts[1] != "Audio" && parts[1] != "Video") File(assetsDir, "Android/${parts[2]}")
			else File(assetsDir, path)
		if (".." in parts || !file.isFile) return notFound()
		return MockResponse().setBody(Buffer().write(file.readBytes()))
	}

	/** A JWT signed ES256 with the stand-in's own key, kid "stand-in". */
	private fun jwt(body: JSONObject): String {
		val encoder = Base64.getUrlEncoder().withoutPadding()
		val header = JSONObject().put("alg", "ES256").put("kid", "stand-in").put("typ", "JWT")
		val content = encoder.encodeToString(header.toString().toByteArray()) + "." + encoder.encodeToString(body.toString().toByteArray())
		val der = Signature.getInstance("SHA256withECDSA").run { initSign(signingKey.private); update(content.toByteArray()); sign() }
		return content + "." + encoder.encodeToString(rawSignature(der))
	}

	/** DER SEQUENCE { INTEGER r, INTEGER s } to the 64-byte r||s a JWT carries. */
	private fun rawSignature(der: ByteArray): ByteArray {
		var offset = if (der[1].toInt() and 0x80 != 0) 3 else 2
		val raw = ByteArray(64)
		for (i in 0..1) {
			val length = der[offset + 1].toInt()
			val value = der.copyOfRange(offset + 2, offset + 2 + length).dropWhile { it == 0.toByte() }.toByteArray()
			value.copyInto(raw, 32 * i + 32 - value.size)
			offset += 2 + length
		}
		return raw
	}
}
