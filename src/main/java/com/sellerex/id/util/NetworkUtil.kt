/*
 * Fetches resources over HTTPS on the IO dispatcher and turns each response stream into bitmaps,
 * nine-patch bitmaps, typefaces or JSON. getData is the one path to the network: it opens the
 * connection, runs the caller's transform on the stream and then closes it. Bitmaps, nine-patches
 * and typefaces are served through three PromiseCache instances whose loaders call getData, while
 * getJson calls getData directly. The clear methods reset each cache on its own.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.TrafficStats
import android.util.DisplayMetrics
import android.util.Log
import com.sellerex.id.SupercellId
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

object NetworkUtil {

    private val TAG = javaClass.simpleName

    /**
     * decodeStream returns null for data it cannot decode, and that null is turned into a failed
     * result.
     */
    private val bitmapCache = PromiseCache<Bitmap> { url ->
        getData(url, true) { BitmapFactory.decodeStream(it) }.then {
            it ?: throw Exception("Invalid bitmap stream")
        }
    }

    private val ninePatchCache = PromiseCache<Bitmap> { url ->
        getData(url, true) {
            // Decoding without density scaling keeps the source pixel size, and ARGB_4444 stores
            // each pixel in two bytes.
            BitmapFactory.Options().apply {
                inDensity = DisplayMetrics.DENSITY_XHIGH
                inScaled = false
                inPreferredConfig = Bitmap.Config.ARGB_4444
            }.let { options ->
                BitmapFactory.decodeStream(it, null, options)
            }
        }.then {
            it ?: throw Exception("Invalid bitmap stream")
        }
    }

    private val typefaceCache = PromiseCache<Typeface> { url ->
        getData(url, true) { it.readBytes() }.then {
            // Typeface.createFromFile reads from a file, so the bytes are first written to the
            // temporary asset cache under a name built from the URL's hash.
            val fileName = url.hashCode().toString()
            SupercellId.sharedServices.temporaryAssetCache.putData(fileName, it)
            val file = SupercellId.sharedServices.temporaryAssetCache.getFile(fileName)
                ?: throw FileNotFoundException("Could not get file for temporary asset downloaded from $url")
            // A result equal to Typeface.DEFAULT is treated as a parse failure.
            Typeface.createFromFile(file).takeIf { it != Typeface.DEFAULT }
                ?: throw IllegalArgumentException("Could not parse file ${file.absolutePath} to Typeface")
        }
    }

    fun clearBitmapCache() {
        bitmapCache.clear()
    }

    fun clearNinePatchCache() {
        ninePatchCache.clear()
    }

    fun clearTypefaceCache() {
        typefaceCache.clear()
    }

    fun getBitmap(url: String): Deferred<Bitmap> {
        return bitmapCache[url]
    }

    /**
     * The Deferred runs in GlobalScope, so it is not cancelled along with any caller's scope, and
     * its errors surface when it is awaited.
     */
    fun <R> getData(url: String, useCache: Boolean, transform: (InputStream) -> R): Deferred<R> {
        return GlobalScope.async(Dispatchers.IO) {
            // Tag this thread's sockets so the traffic shows up in TrafficStats
            TrafficStats.setThreadStatsTag(10000)
            (URL(url).openConnection() as HttpsURLConnection).apply {
                // Lets the platform HTTP response cache, when one is installed, serve or store
                // this request.
                useCaches = useCache
            }.let {
                // use closes the stream once transform returns or throws, so transform must finish
                // reading before it returns.
                it.getInputStream().use(transform)
            }
        }
    }

    fun getJson(url: String): Deferred<JSONObject> {
        return getData(url, true) { inputStream ->
            val data = inputStream.bufferedReader().use { it.readText() }
            Log.d(TAG, "From $url received $data")
            JSONObject(data)
        }.fail {
            Log.d(TAG, "Error ${it.localizedMessage}")
        }
    }

    fun getNinePatchBitmap(url: String): Deferred<Bitmap> {
        return ninePatchCache[url]
    }

    fun getTypeface(url: String): Deferred<Typeface> {
        return typefaceCache[url]
    }
}
