/*
 * Keeps local assets in step with a remote signed manifest and downloads whatever is missing.
 * shouldFetchAssets or updateRemoteConfigurationIfNeeded fetch the manifest over HTTPS on the IO
 * dispatcher. Each passes the manifest body to the local asset hashes and to the remote
 * configuration. The whitelist is applied only after an ES256 check against a public key chosen by
 * the header's kid. fetchAssets then downloads the missing assets in priority order and counts
 * completions in assetsToDownload, while update swaps the base URL and clears the throttle and
 * counter state that both flows share.
 */
package com.sellerex.id.ui.remoteassets

import android.net.TrafficStats
import android.util.Log
import com.sellerex.id.SharedDataWhitelist
import com.sellerex.id.SupercellId
import com.sellerex.id.util.JwtUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.fail
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.success
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

internal open class RemoteAssetClient(
        private var url: String,
        private var productionScidEnabled: Boolean) {

    /**
     * Start time of the last manifest check made by shouldFetchAssets; null means the next check
     * is not throttled.
     */
    private var assetCheckDate: Date? = null
    /**
     * -1 means idle; a positive value is the number of downloads still pending, and fetchAssets
     * refuses to start while it is above zero.
     */
    internal var assetsToDownload = -1
    /**
     * Names matched by prefix when ordering downloads; this set is used when the current account
     * cannot show a profile, the next one when it can.
     */
    private val tutorialPriorityAssets = setOf(
            "supercell_logo_black.png", "supercell_id_logo_black.png",
            "tutorial_1.png", "tutorial_2.png", "tutorial_3.png", "tutorial_4.png",
            "generic_button_01.mp3", "supercell_id_logo_white.png", "supercell_logo_white.png")
    private val profilePriorityAssets = setOf(
            "supercell_id_logo_white.png", "loader_icon_1.png", "loader_icon_2.png",
            "loader_icon_3.png", "loader_icon_3_alt.png", "generic_button_01.mp3",
            "AppIcon", "tab_icon_face_blue.png", "tab_icon_face_red.png", "tab_icon_face_disabled.png",
            "tab_icon_star.png", "tab_icon_sword.png",
            "tab_icon_star_disabled.png", "tab_icon_sword_disabled.png", "AccountIcon.png")

    /**
     * Trailing slashes are dropped so joining with "/" and a path with its leading slashes trimmed
     * gives exactly one separator, e.g. a base ending in "assets/" plus "/a.png" becomes
     * "assets/a.png".
     */
    private val remoteAssetUrl: String
        get() = url.trimEnd('/')

    /**
     * Runs only when the body holds an androidWhitelist object; otherwise the stored whitelist is
     * left unchanged.
     */
    private fun updateWhitelist(body: JSONObject) {
        // Check for updated whitelist
        body.optJSONObject("androidWhitelist")?.let {
            Log.d("RemoteAssetClient", "Update whitelist $it")
            SharedDataWhitelist.getInstance(SupercellId.sharedServices.context).update(it)
        }
    }

    /**
     * Throws on an unparseable header, an alg other than ES256, a missing kid or no usable key;
     * only when all of these pass does the signature check in JwtUtil.verifyES256 run.
     */
    private fun verifyManifest(signedManifest: String) {
        val jwtUtil = JwtUtil
        val header = jwtUtil.getHeader(signedManifest)
                ?: throw Exception("Could not parse header")

        // Check algorithm and key id
        val alg = header.opt("alg") as? String
        if (alg != "ES256") {
            throw Exception("Alg: $alg != ES256")
        }
        val kid = header.opt("kid") as? String
                ?: throw Exception("No kid")
        // A kid absent from publicKeys or mapped to null fails here; when productionScidEnabled is
        // true, keys whose isProduction is false are rejected as well.
        val publicKey = publicKeys[kid]?.takeIf {
            !productionScidEnabled || it.isProduction
        }?.publicKey() ?: throw Exception("No publicKey with kid: $kid")


        Log.d("RemoteAssetClient", "Verifying using kid: $kid")
        jwtUtil.verifyES256(signedManifest, publicKey)
    }

    /**
     * The callback gets false only when a batch is already in progress; otherwise it gets true
     * once every download has finished, even if some of them failed.
     */
    fun fetchAssets(callback: (success: Boolean) -> Unit) {
        if (assetsToDownload > 0) {
            Log.d("RemoteAssetClient", "Cannot start a new update, already downloading assets")
            callback(false)
            return
        }

        // Sort assets
        val account = SupercellId.sharedServices.currentAccount
        // Set concatenation keeps insertion order, so "Localizations" ranks first, then the
        // missing priority asset names, then the profile or tutorial names, with the configured
        // game's entry removed from the tutorial set.
        val priorities = setOf("Localizations") +
                SupercellId.sharedServices.localAssets.missingPriorityAssetNames +
                when {
                    account?.canShowProfile == true -> profilePriorityAssets
                    else -> tutorialPriorityAssets - SupercellId.sharedServices.configuration.game
                }
        // An asset's rank is the index of the first priority it starts with, or Int.MAX_VALUE if
        // none. For example, "Localizations/x" ranks 0 and an unmatched file ranks Int.MAX_VALUE,
        // and 0 - Int.MAX_VALUE stays negative without overflow because indices are never
        // negative. sortedWith is stable, so assets of equal rank keep their original order.
        val assets = SupercellId.sharedServices.localAssets.missingLocalAssets
                .sortedWith(Comparator { s1, s2 ->
                    val pos1 = priorities.indexOfFirst { s1.startsWith(it) }.takeIf { it != -1 } ?: Int.MAX_VALUE
                    val pos2 = priorities.indexOfFirst { s2.startsWith(it) }.takeIf { it != -1 } ?: Int.MAX_VALUE
                    pos1 - pos2
                })
        // With nothing missing, the counter stays at -1 and the callback reports success at once.
        if (assets.isEmpty()) {
            callback(true)
            return
        }


        // Set before the first request starts, so a second fetchAssets call made during this batch
        // is rejected.
        assetsToDownload = assets.size
        for (asset in assets) {
            val relativeAssetPath = asset.trimStart('/')
            val url = "$remoteAssetUrl/$relativeAssetPath"
            Log.d("RemoteAssetClient", "Start downloading $url")
            getAsset(url) { data: ByteArray? ->
                if (data == null) {
                    Log.e("RemoteAssetClient", "Data loading error: " + url)
                } else {
                    SupercellId.sharedServices.localAssets.assetDownloaded(data, asset)
                }
                // Every finished download, successful or not, decrements the counter; the last one
                // resets it to -1 so a new batch can start.
                assetsToDownload -= 1
                if (assetsToDownload <= 0) {
                    assetsToDownload = -1
                    callback(true)
                }
            }
        }
    }

    /**
     * Declared open so it can be overridden; version receives the response's Date header, and a
     * null parse result applies nothing.
     */
    internal open fun readConf(responseObject: JSONObject, version: String) {
        responseObject.optJSONObject("conf")?.let {
            RemoteConfigurationKey.parseRemoteConfiguration(it, version)?.let { config ->
                SupercellId.updateRemoteConfiguration(config)
            }
        }
    }

    /**
     * The callback gets true when the manifest was fetched and processed, and false when the call
     * was throttled or the fetch failed.
     */
    fun shouldFetchAssets(callback: (success: Boolean) -> Unit) {
        val date = Calendar.getInstance().time
        // 300000 ms is five minutes, so a call 200 seconds after the last started check returns
        // false, while one 301 seconds after it proceeds.
        if (assetCheckDate?.let { date.before(Date(it.time + 300000)) } == true) {
            callback(false)
            return
        }

        // Recorded before the request so that calls arriving while it is in flight are throttled
        // too.
        assetCheckDate = date
        val manifestUrl = "$remoteAssetUrl/${signedManifestFileName}"
        Log.d("RemoteAssetClient", "GET $manifestUrl")
        GlobalScope.async(Dispatchers.IO) {
            // Tags sockets opened from this thread for per-tag traffic accounting.
            TrafficStats.setThreadStatsTag(10000)

            val connection = URL(manifestUrl).openConnection() as HttpsURLConnection
            connection.useCaches = false
            val signedManifest = connection.inputStream.bufferedReader().use { it.readText() }

            val response = JwtUtil.getBody(signedManifest)
            if (response == null) {
                throw Exception("Could not parse manifest $signedManifest")
            }
            Log.d("RemoteAssetClient", "Response $response")

            SupercellId.sharedServices.localAssets.receivedAssetHashes(response)

            val lastModified = connection.getHeaderField("Date")
            readConf(response, lastModified)

            // A failed signature check only skips the whitelist update; the block still completes
            // normally, so the callback receives true.
            try {
                verifyManifest(signedManifest)
            } catch (e: Exception) {
                Log.e("RemoteAssetClient", "Failed to verify manifest", e)
                return@async
            }

            updateWhitelist(response)
        }.success {
            callback(true)
        }.fail {
            Log.e("RemoteAssetClient", "Error ${Log.getStackTraceString(it)}")
            // Clearing the date lets the next call retry without waiting out the five-minute
            // window.
            assetCheckDate = null
            callback(false)
        }
    }

    /**
     * Besides replacing the URL and key mode, clears the download counter and the check time, so
     * the next fetchAssets and shouldFetchAssets calls are neither blocked nor throttled.
     */
    fun update(url: String, productionScidEnabled: Boolean) {
        this.url = url
        this.productionScidEnabled = productionScidEnabled
        assetsToDownload = -1
        assetCheckDate = null
    }

    /**
     * The returned Deferred completes with false on 304 Not Modified, true after a new manifest is
     * applied, or exceptionally on an error; unlike shouldFetchAssets, this method is not
     * throttled.
     */
    fun updateRemoteConfigurationIfNeeded(lastModified: String?): Deferred<Boolean> {
        val deferred = CompletableDeferred<Boolean>()
        val manifestUrl = "$remoteAssetUrl/$signedManifestFileName"
        GlobalScope.async(Dispatchers.IO) {
            TrafficStats.setThreadStatsTag(10000)

            val connection = URL(manifestUrl).openConnection() as HttpsURLConnection
            // An HTTP date, such as the Date header this method passes to readConf, lets the
            // server answer 304 when nothing has changed.
            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified)
            }
            connection.useCaches = false
            val signedManifest = connection.inputStream.bufferedReader().use { it.readText() }

            Log.d("RemoteAssetClient", "Response code ${connection.responseCode}")
            if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                deferred.complete(false)
                return@async
            }

            // A verification failure is logged and recorded rather than thrown, so the hashes and
            // configuration are still read; only the whitelist update depends on it.
            val valid = try {
                verifyManifest(signedManifest)
                true
            } catch (e: Exception) {
                Log.e("RemoteAssetClient", "Failed to verify manifest", e)
                false
            }

            val response = JwtUtil.getBody(signedManifest)
            if (response == null) {
                val e = Exception("Could not parse manifest $signedManifest")
                // The Deferred is completed before throwing, so the fail handler's later
                // completeExceptionally has no effect, because a CompletableDeferred can complete
                // only once.
                deferred.completeExceptionally(e)
                throw e
            }

            Log.d("RemoteAssetClient", "Response $response")
            SupercellId.sharedServices.localAssets.receivedAssetHashes(response)

            val lastModified = connection.getHeaderField("Date")
            readConf(response, lastModified)
            if (valid) {
                updateWhitelist(response)
            }

            deferred.complete(true)
        }.fail {
            // Covers exceptions thrown before the Deferred is completed, such as a failed
            // connection, so callers awaiting it receive the error.
            deferred.completeExceptionally(it)
        }
        return deferred
    }

    companion object {
        init {
            // Constructed but not registered in publicKeys
            ManifestKey("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEbDpuCYX7x1moFbtsBxLz1DBZO6Tn9UzpRbQU2xAmH9CL0IR1pSvDuajP/He3ck0sVEJ8AMsk57xfAbDPycC0og==", false)
        }

        /**
         * Keys are looked up by the manifest header's kid; an entry whose value is null can never
         * verify a manifest.
         */
        private val publicKeys: Map<String, ManifestKey?> = mapOfValueNotNull(
                "test" to null,
                "f7b31374-ae17-499f-8567-1e1080ab7912" to ManifestKey("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEIozHsgbScsUlPseu4Q5tAageQrm98L/u304ze7y4i8BsS77ayjTmH/KWU2zNv3hSTVJ/VLXSD3wEAjeddmvExQ==", false),
                "730d1a95-a85c-4d15-a17f-a37c1dbc7112" to ManifestKey("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEFCGAv/elHglTTpPlgzaAcd3gcw1CnWybQoodBMh01fQQSSKhSapQVR0QdLzGs6Pdu+A0CZDa1QLHiPE0ucS7Bg==", true))
        const private val signedManifestFileName = "AssetManifest.jwt"

        /**
         * Reads the whole response into memory and passes null on any failure, which fetchAssets
         * logs and still counts as finished.
         */
        private fun getAsset(url: String, callback: (ByteArray?) -> Unit) {
            NetworkUtil.getData(url, false) {
                it.readBytes()
            }.success {
                callback(it)
            }.fail {
                Log.e("RemoteAssetClient", "Asset fetch error: ${Log.getStackTraceString(it)}")
                callback(null)
            }
        }
    }
}
