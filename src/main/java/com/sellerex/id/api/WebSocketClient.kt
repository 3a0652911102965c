/*
 * Keeps one OkHttp WebSocket open while online is true, and retries with a growing, jittered delay
 * after a close or failure. Each connect packs platform, device id, tokens and language into a
 * protobuf ClientToken, which is Base64url-encoded and sent as the token query parameter. Listener
 * callbacks compare their socket with ws, so events from a replaced or closed socket are dropped.
 * Binary frames are parsed as ServerMessage and routed to the shared presence store or the
 * notification queue. The retry delay doubles per attempt within 100 ms to 10 s, and returns to
 * 100 ms once a connection stays open for 10 s.
 */
package com.sellerex.id.api

import android.net.Uri
import android.util.Base64
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.util.JwtUtil
import com.sellerex.websocket.proxy.protocol.ClientToken
import com.sellerex.websocket.proxy.protocol.Platform
import com.sellerex.websocket.proxy.protocol.ServerMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okio.ByteString

/**
 * Wrapper for WebSocket client
 *
 * Handles lifecycle of connection, connects while [online] is set
 * if non-empty URL and game account token are provided.
 */
internal open class WebSocketClient(
    private var url: String,
    private var gameAccountToken: String?,
    private var scidToken: String?,
) {

    /**
     * Writing the current value again does nothing. A pending retry timer is cancelled first so it
     * cannot reopen or duplicate the socket.
     */
    var online = false
        set(value) {
            if (field != value) {
                field = value
                resetScheduledReconnect()
                if (field) {
                    connect()
                } else {
                    disconnect()
                }
            }
        }

    /**
     * A connect that times out after 10 seconds reaches the listener as onFailure and schedules a
     * retry.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    /**
     * Null while disconnected; the listener compares each callback's socket against it to tell the
     * live socket from stale ones.
     */
    private var ws: WebSocket? = null
    private var reconnectTimer: Timer? = null
    /**
     * Base wait in milliseconds before the next retry, kept between RECONNECT_DELAY_INITIAL and
     * RECONNECT_DELAY_MAX.
     */
    private var reconnectDelay = RECONNECT_DELAY_INITIAL
    /**
     * Fires only if a connection stays open for RECONNECT_TIMER_RESET_DELAY, restoring the initial
     * backoff.
     */
    private var resetReconnectDelayTimer: Timer? = null

    private val listener = object : WebSocketListener() {

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "onClosed: $code / $reason")
            if (webSocket != ws) {
                // already changed, ignore
                return
            }

            disconnect()
            scheduleReconnect()
        }

        // Answers the server's close with a normal close so the handshake completes and onClosed
        // follows.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "onClosing: $code / $reason")
            webSocket.close(NORMAL_CLOSURE_STATUS, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.d(TAG, "onFailure: ${t.message} ${response?.code()}")
            if (webSocket != ws) {
                // already changed, ignore
                return
            }

            // A 401 drops the game account token, so later connect() calls return early until
            // update() stores a new one.
            if (response?.code() == 401) {
                invalidateToken()
            }

            disconnect()
            scheduleReconnect()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (webSocket != ws) {
                // already changed, ignore
                return
            }

            Log.d(TAG, "onMessage text: $text")
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            if (webSocket != ws) {
                // already changed, ignore
                return
            }

            // Binary frames carry protobuf server messages; text frames are only logged.
            onMessage(bytes.toByteArray())
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket != ws) {
                // already changed, close it
                Log.d(TAG, "onOpen: close")
                // A socket that opens after ws has moved on is closed at once, so only one stays
                // open.
                webSocket.close(NORMAL_CLOSURE_STATUS, null)
                return
            }

            Log.d(TAG, "onOpen: ${response.code()}")
            // Cancels any pending retry and starts the timer that restores the short backoff if
            // this socket stays up.
            resetScheduledReconnect()
            scheduleResetReconnectDelay()

            val sharedServices = SupercellId.sharedServices
            if (sharedServices.configuration.webSocketPresenceEnable && sharedServices.presenceApi.bearer != null) {
                // refresh presence
                sharedServices.presences.getPresences()
            }
        }
    }

    /**
     * Example: the same url and scid token with a refreshed token for the same user only stores
     * the token, which is used at the next connect; a new url reconnects at once when online.
     */
    open fun update(url: String, gameAccountToken: String?, scidToken: String?) {
        if (this.url == url &&
            JwtUtil.areGameAccountTokensOfSameUser(this.gameAccountToken, gameAccountToken) &&
            this.scidToken == scidToken
        ) {
            // no url or auth change, no need to reconnect
            if (this.gameAccountToken != gameAccountToken) {
                // same user, keep the newest token
                this.gameAccountToken = gameAccountToken
            }
            return
        }

        this.url = url
        this.gameAccountToken = gameAccountToken
        this.scidToken = scidToken
        reconnect()
    }

    /**
     * Closes the current socket before opening a new one, because connect() skips while ws is set.
     */
    private fun reconnect() {
        if (online) {
            Log.d(TAG, "reconnecting")
            disconnect()
            connect()
        }
    }

    /**
     * Cancels a pending retry and stores the delay clamped to 100..10000 ms; the default argument
     * only re-clamps the current value.
     */
    private fun resetScheduledReconnect(delay: Long = reconnectDelay) {
        reconnectDelay = delay.coerceIn(RECONNECT_DELAY_INITIAL, RECONNECT_DELAY_MAX)
        reconnectTimer?.cancel()
        reconnectTimer = null
    }

    private fun resetScheduledResetReconnectDelay() {
        resetReconnectDelayTimer?.cancel()
        resetReconnectDelayTimer = null
    }

    private fun scheduleReconnect() {
        if (!online) {
            // ignore, web socket is disabled
            return
        }

        // Example: with reconnectDelay 100 the wait is 100 ms plus 0 to under 1000 ms of jitter.
        val delay = reconnectDelay + (Math.random() * RECONNECT_DELAY_RANDOM).toLong()
        Log.d(TAG, "scheduleReconnect after $delay millis")

        // Replacing the previous timer keeps at most one retry pending.
        reconnectTimer?.cancel()
        reconnectTimer = Timer("$TAG.reconnect", false).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // schedule reconnect with larger amount
                    resetScheduledReconnect(reconnectDelay * 2)
                    // Base delays across repeated failures run 100, 200, 400 up to 6400, then
                    // 12800 is capped to 10000 ms.
                    reconnect()
                }
            }, delay)
        }
    }

    /**
     * disconnect() cancels this timer, so the backoff resets only after a socket has stayed open
     * for 10 seconds.
     */
    private fun scheduleResetReconnectDelay() {
        resetReconnectDelayTimer?.cancel()
        resetReconnectDelayTimer =
            Timer("$TAG.resetReconnectDelay", false).apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        Log.d(TAG, "reset reconnect delay")
                        reconnectDelay = RECONNECT_DELAY_INITIAL
                        resetScheduledResetReconnectDelay()
                    }
                }, RECONNECT_TIMER_RESET_DELAY)
            }
    }

    protected open fun connect() {
        if (ws != null) {
            // already connected
            return
        }

        // Without a non-empty url or a game account token no socket is opened and no retry is
        // scheduled.
        val url = url.takeIf { it.isNotEmpty() } ?: return
        val gameAccountToken = gameAccountToken ?: return

        val builder = ClientToken.newBuilder()
            .setVersion(1)
            .setSdkVersion(4884)
            .setPlatform(Platform.PLATFORM_ANDROID)

        // The device id and scid token are added only when present; the game account token is
        // always set.
        BaseApiClient.getAndroidId()?.let { androidId ->
            builder.setAndroidId(androidId)
        }
        builder.setAppToken(gameAccountToken)
        scidToken?.let { scidToken ->
            builder.setAccountToken(scidToken)
        }
        builder.setLanguage(SupercellId.sharedServices.configuration.locale.acceptLanguage)
        val clientToken = builder.build()

        // URL-safe, unwrapped Base64 keeps the token on one line without + or /, and
        // appendQueryParameter percent-encodes what remains.
        val token = Base64.encodeToString(clientToken.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val uri = Uri.parse(url).buildUpon().appendQueryParameter("token", token).build()
        val urlWithToken = uri.toString()
        Log.d(TAG, "connect")

        // Building throws for a URL OkHttp cannot parse; the error is logged and no retry is
        // scheduled.
        val request = try {
            Request.Builder()
                .url(urlWithToken)
                .build()
        } catch (ex: Exception) {
            Log.e(TAG, "failed to build request", ex)
            return
        }
        ws = client.newWebSocket(request, listener)
    }

    protected open fun disconnect() {
        // Cancelled first so a short-lived connection cannot reset the backoff.
        resetScheduledResetReconnectDelay()

        val ws = this.ws ?: return
        Log.d(TAG, "disconnect")
        // Cleared before closing so this socket's own onClosed or onFailure is ignored and
        // schedules no retry.
        this.ws = null
        ws.close(NORMAL_CLOSURE_STATUS, "Goodbye !")
    }

    private fun invalidateToken() {
        Log.d(TAG, "Remove unauthorized token")
        this.gameAccountToken = null
    }

    protected fun onMessage(bytes: ByteArray) {
        // Malformed bytes are logged and dropped.
        val message = try {
            ServerMessage.parseFrom(bytes)
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to parse server message", ex)
            return
        }

        val sharedServices = SupercellId.sharedServices

        when (message.dataCase) {
            null -> {
                // ignore
            }

            ServerMessage.DataCase.PRESENCE -> {
                if (!sharedServices.configuration.webSocketPresenceEnable) return

                if (sharedServices.presenceApi.bearer == null) {
                    // no presences
                    return
                }

                val presences = IdPresenceStatus.parse(message.presence.presencesList)
                Log.d(TAG, "Presences received: $presences")
                sharedServices.presences.update(presences, emptyList())
            }

            ServerMessage.DataCase.NOTIFICATION -> {
                // Notifications are dropped unless an activity is presenting and socket
                // notifications are enabled.
                val activity = SupercellId.presentingActivity ?: return

                if (!sharedServices.configuration.webSocketNotificationsEnabled) return

                val notification = message.notification
                Log.d(TAG, "Notification message received: kind ${notification.kindCase.name}")

                sharedServices.notificationQueue.handleNotification(activity, message.notification)
            }

            else -> {
                // ignore
            }
        }
    }

    companion object {

        private const val TAG = "WebSocketClient"

        /**
         * 1000 is the WebSocket normal closure code.
         */
        private const val NORMAL_CLOSURE_STATUS = 1000

        /**
         * All delays here are milliseconds.
         */
        private const val RECONNECT_DELAY_INITIAL = 100L

        private const val RECONNECT_DELAY_RANDOM = 1000L

        private const val RECONNECT_DELAY_MAX = 10000L

        private const val RECONNECT_TIMER_RESET_DELAY = 10000L
    }
}
