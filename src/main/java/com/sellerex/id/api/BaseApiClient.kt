/*
 * Provides the shared HTTPS plumbing for API clients: a base URL and default bearer token, GET and
 * POST helpers that run on the IO dispatcher, and helpers that unwrap the JSON envelope the server
 * returns. Each request builds a connection, adds locale, user-agent, device-id and optional
 * Authorization headers, and returns a Deferred that either decodes a 200/201 body or throws. When
 * a request sent with a bearer gets a 401, the failUi handler forgets that account and logs out.
 * Subclasses chain handleResponse and its variants on the decoded JSON, and may call
 * updateInternal to retarget the client.
 */
package com.sellerex.id.api

import android.annotation.SuppressLint
import android.net.TrafficStats
import android.provider.Settings
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.util.fail
import com.sellerex.id.util.failUi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

/**
 * Holds the base URL and default bearer that the get and post helpers read on every call, so a
 * call made after updateInternal uses the new values.
 */
internal abstract class BaseApiClient internal constructor(
    url: String,
    bearer: String?
) {
    /**
     * Stored without a trailing slash, so joining it with a path whose leading slashes are trimmed
     * gives exactly one slash between them.
     */
    private lateinit var baseUrl: String

    var bearer: String? = null
        private set

    companion object {

        @JvmField
        internal val TAG: String = BaseApiClient::class.java.simpleName

        /**
         * Cached once a non-null id is read; while it stays null, each call to getAndroidId tries
         * the lookup again.
         */
        private var _androidId: String? = null

        /**
         * If you pass as a bearer parameter this constant value then just the request without authorization
         * is made.
         */
        const val FORCED_EMPTY_BEARER = ""

        /**
         * Returns null and caches nothing when there is no presenting activity or the setting
         * yields null, so the device-id header is only left out for that request.
         */
        @SuppressLint("HardwareIds")
        fun getAndroidId(): String? {
            if (_androidId == null) {
                _androidId = SupercellId.presentingActivity?.let {
                    Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
                }
            }
            return _androidId
        }
    }

    /**
     * updateInternal is the only place that assigns baseUrl, so it must run here before any
     * request touches the lateinit field.
     */
    init {
        updateInternal(url, bearer)
    }

    /**
     * A missing "warnings" array gives an empty list, and entries that are not strings are
     * skipped, so ["a", 3, null] becomes ["a"].
     */
    private fun parseWarnings(json: JSONObject): List<String> {
        val warningsJson = json.optJSONArray("warnings") ?: return emptyList()
        val warnings = ArrayList<String>()
        for (i in 0 until warningsJson.length()) {
            warningsJson.opt(i)
                ?.let { it as? String }
                ?.let(warnings::add)
        }
        return warnings
    }

    /**
     * Encodes each key and value as form data, so {"a b": "c&d"} becomes "a+b=c%26d"; an empty map
     * gives an empty string.
     */
    fun queryString(map: Map<String, String>): String {
        return map.entries.joinToString("&") { entry ->
            URLEncoder.encode(entry.key, "UTF-8") +
                "=" +
                URLEncoder.encode(entry.value, "UTF-8")
        }
    }

    // API

    // READ - GET
    protected open fun <R> get(
        url: String,
        decode: (InputStream) -> R
    ): Deferred<R> = GlobalScope.async(Dispatchers.IO) {
            // Tags this thread's socket traffic for Android's per-tag network accounting.
            TrafficStats.setThreadStatsTag(10000)

            // Parsed once up front; the result is not used
            URL("$baseUrl/${url.trimStart('/')}").query
            val requestUrl = URL("$baseUrl/${url.trimStart('/')}")
            val connection = (requestUrl.openConnection()
                    as? HttpsURLConnection ?: throw IOException("Cannot open connection"))

            // Set once the awaiting coroutine is cancelled, so later failures surface as cancellation
            var cancelled = false
            // The blocking work runs in a child async so this coroutine can be cancelled while
            // waiting in await; the finally then disconnects, which makes the child's blocked I/O
            // fail, and the child reports that failure as cancellation.
            try {
                async {
                    try {
                        connection.requestMethod = "GET"
                        connection.connectTimeout = 60 * 1_000
                        connection.readTimeout = 60 * 1_000

                        connection.setRequestProperty(
                            "Accept-Language",
                            SupercellId.sharedServices.configuration.locale.acceptLanguage
                        )

                        connection.setRequestProperty(
                            "User-Agent",
                            SupercellId.sharedServices.configuration.userAgent
                        )

                        getAndroidId()?.let {
                            connection.setRequestProperty("X-Supercell-Device-Id", it)
                        }

                        // The bearer is read once, so the header and the 401 check use the same
                        // token even if updateInternal runs during the request.
                        val localBearer = bearer
                        if (!localBearer.isNullOrEmpty()) {
                            connection.setRequestProperty("Authorization", "Bearer $localBearer")
                        }

                        // Reading the response code is what sends the request and waits for the
                        // reply; a timeout or network error throws here.
                        val status = connection.responseCode

                        if (connection.responseCode == HttpsURLConnection.HTTP_OK
                            || connection.responseCode == HttpsURLConnection.HTTP_CREATED) {
                            // The stream is closed once decode returns, so decode has to read
                            // everything it needs before returning.
                            connection.inputStream.use { inputStream ->
                                decode(inputStream)
                            }.also {
                                Log.d(TAG, "From ${connection.url} received $it")
                            }
                        } else {
                            // A 401 is treated as an expired token only when a bearer was sent; a
                            // 401 without a bearer, or any other code, raises ApiServerException
                            // carrying the status.
                            if (localBearer.isNullOrEmpty() || status != 401) {
                                throw ApiServerException("Wrong response code ${connection.url}" +
                                    " ${connection.responseCode}", status)
                            }
                            throw UnauthorizedTokenException(localBearer)
                        }
                    } catch (e: Exception) {
                        // Turns the error caused by disconnecting after cancellation into a
                        // CancellationException, so callers do not see it as a network failure.
                        if (cancelled) {
                            throw CancellationException(null, e)
                        }
                        throw e
                    }
                }.await()
            } catch (e: CancellationException) {
                cancelled = true
                throw e
            } finally {
                // Runs on success, failure and cancellation alike, so every connection is
                // released.
                connection.disconnect()
            }
        }
            .failUi {
                // Any UnauthorizedTokenException drops the account tied to that token and logs
                // out, whichever request hit the 401.
                if (it is UnauthorizedTokenException) {
                    Log.d(TAG, "Unauthorized token, logging out and removing account")
                    it.bearer?.let(SupercellId::forgetAccountWithScidToken)
                    SupercellId.logout()
                }
            }
            .fail {
                Log.d(TAG, "Error ${it.localizedMessage ?: it::class.simpleName}", it)
            }

    /**
     * getBoolean throws JSONException when "ok" is absent; when "ok" is false and "error" is
     * missing, the ApiError name is "generic".
     */
    protected fun handleResponse(json: JSONObject): JSONObject {
        if (json.getBoolean("ok")) {
            return json
        }
        val errorName = json.optString("error", "generic")
        throw ApiError(errorName)
    }

    /**
     * Throws JSONException when a successful envelope has no "data" object.
     */
    protected fun handleResponseData(json: JSONObject): JSONObject {
        return handleResponse(json).getJSONObject("data")
    }

    /**
     * Warnings are read from the top-level envelope, not from "data".
     */
    protected fun handleResponseDataWithWarnings(json: JSONObject): Pair<JSONObject, List<String>> {
        return handleResponseData(json) to parseWarnings(json)
    }

    protected fun handleResponseWithWarnings(json: JSONObject): Pair<JSONObject, List<String>> {
        return handleResponse(json) to parseWarnings(json)
    }

    // CREATE / UPDATE / DELETE - POST
    protected open fun post(
        url: String,
        params: Map<String, String>? = null,
        bearer: String? = null
    ): Deferred<JSONObject> = GlobalScope.async(Dispatchers.IO) {
            TrafficStats.setThreadStatsTag(10000)

            val requestUrl = URL("$baseUrl/${url.trimStart('/')}")
            val connection = (requestUrl.openConnection()
                    as? HttpsURLConnection ?: throw IOException("Cannot open connection"))

            // Set once the awaiting coroutine is cancelled, so later failures surface as cancellation
            var cancelled = false
            try {
                async {
                    try {
                        connection.requestMethod = "POST"
                        connection.doOutput = true
                        connection.connectTimeout = 60 * 1_000
                        connection.readTimeout = 60 * 1_000

                        connection.setRequestProperty(
                            "Accept-Language",
                            SupercellId.sharedServices.configuration.locale.acceptLanguage
                        )

                        connection.setRequestProperty(
                            "User-Agent",
                            SupercellId.sharedServices.configuration.userAgent
                        )

                        getAndroidId()?.let {
                            connection.setRequestProperty("X-Supercell-Device-Id", it)
                        }

                        // A bearer passed in wins over the client's bearer; passing
                        // FORCED_EMPTY_BEARER is non-null, so it overrides the stored token, and
                        // being empty it sends no Authorization header.
                        val localBearer = bearer ?: this@BaseApiClient.bearer
                        if (!localBearer.isNullOrEmpty()) {
                            connection.setRequestProperty("Authorization",
                                "Bearer $localBearer")
                        }

                        if (params == null) {
                            Log.d(TAG, "Post ${connection.url}")
                        } else {
                            // The body is the form-encoded query string as bytes, and its byte
                            // length sets the fixed Content-Length.
                            val data = queryString(params)
                                .toByteArray()

                            Log.d(TAG, "Post ${connection.url} params ${queryString(params)}")

                            // Fixed-length streaming has to be set before the output stream is
                            // opened, and doOutput must already be true for that stream to be
                            // writable.
                            connection.setFixedLengthStreamingMode(data.size)

                            connection.outputStream.use { outputStream ->
                                outputStream.write(data)
                                outputStream.flush()
                            }
                        }

                        if (connection.responseCode == HttpsURLConnection.HTTP_OK
                            || connection.responseCode == HttpsURLConnection.HTTP_CREATED) {

                            // The whole body is read as text before parsing, so a body that is not
                            // valid JSON throws JSONException from the JSONObject constructor and
                            // reaches the fail handler.
                            val jsonResponse =
                                connection.inputStream.bufferedReader().use { reader ->
                                    reader.readText()
                            }
                            Log.d(TAG, "From ${connection.url} received $jsonResponse")
                            JSONObject(jsonResponse)
                        } else {
                            // Uses the same rule as get: only a request that carried a bearer and
                            // got 401 raises UnauthorizedTokenException.
                            if (localBearer.isNullOrEmpty()
                                || connection.responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                                throw ApiServerException("Wrong response code ${connection.url}" +
                                    " ${connection.responseCode}", connection.responseCode)
                            }
                            throw UnauthorizedTokenException(localBearer)
                        }
                    } catch (e: Exception) {
                        if (cancelled) {
                            throw CancellationException(null, e)
                        }
                        throw e
                    }
                }.await()
            } catch (e: CancellationException) {
                cancelled = true
                throw e
            } finally {
                connection.disconnect()
            }
        }
            .failUi {
                if (it is UnauthorizedTokenException) {
                    Log.d(TAG, "Unauthorized token, logging out and removing account")
                    it.bearer?.let(SupercellId::forgetAccountWithScidToken)
                    SupercellId.logout()
                }
            }
            .fail {
                Log.d(TAG, "Error ${it.localizedMessage ?: it::class.simpleName}", it)
            }

    protected fun updateInternal(url: String, bearer: String?) {
        baseUrl = url.trimEnd('/')
        this.bearer = bearer
    }
}
