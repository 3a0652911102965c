/*
 * Asks the other whitelisted apps for the value stored under a key, using broadcasts, and collects
 * their non-empty answers. The whitelist maps package names to certificate fingerprints. This app
 * is removed from it, and a package is kept only if one of its signers' SHA-256 digests, written
 * as colon-separated uppercase hex, equals the stored value. Each kept package gets a deferred
 * from DeferredCache and an ordered broadcast that carries a one-shot PendingIntent addressed to
 * SharedDataReceiverBroadcastReceiver. All deferreds are awaited together, empty results are
 * dropped, and the cache entries for the key are cleared.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.util.Log
import com.sellerex.id.util.all
import com.sellerex.id.util.always
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.security.MessageDigest

private val hexArray = "0123456789ABCDEF".toCharArray()

/**
 * On API 28 and later this reads signingInfo.apkContentsSigners, otherwise the deprecated
 * signatures field. A package that is not installed throws, and validatePackage catches it.
 */
private fun getPackageSignatures(manager: PackageManager, packageName: String): Array<Signature> {
    return if (Build.VERSION.SDK_INT >= 28) {
        val packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        packageInfo.signingInfo.apkContentsSigners
    } else {
        val packageInfo = manager.getPackageInfo(packageName, @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES)
        @Suppress("DEPRECATION")
        packageInfo.signatures
    }
}

private fun getSHA256(signature: Signature) : ByteArray {
    return MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
}

/**
 * Each byte becomes two hex digits, with a colon after every byte except the last, so n bytes need
 * 3n-1 chars. For example, 0x0A and 0xFF give "0A:FF", and a 32-byte SHA-256 digest gives 95
 * chars.
 */
private fun toHexStringWithColons(bytes: ByteArray): String {
    val hexChars = CharArray(bytes.size*3-1)
    for (j in bytes.indices) {
        // Masking with 0xFF turns a signed byte such as -1 into 255, so v / 16 and v % 16 both
        // index 0 to 15.
        val v = bytes[j].toInt() and 0xFF
        hexChars[j * 3] = hexArray[v / 16]
        hexChars[j * 3 + 1] = hexArray[v % 16]
        if(j < bytes.size - 1) {
            hexChars[j * 3 + 2] = ':'
        }
    }
    return String(hexChars)
}

/**
 * Returns true as soon as any signer's fingerprint equals expectedValue exactly, with case and
 * colons included. Any exception, such as a missing package, gives false.
 */
internal fun validatePackage(context: Context, otherPackage: String, expectedValue: String) : Boolean {
    @Suppress("TooGenericExceptionCaught")
    try {
        val signatures = getPackageSignatures(context.packageManager, otherPackage)
        for (signature in signatures) {
            val sha256 = getSHA256(signature)
            val hex = toHexStringWithColons(sha256)

            Log.d("SharedData", "validatePackage: $otherPackage $hex = ${expectedValue}")

            if (hex == expectedValue) {
                return true
            }
        }
    } catch (e: Exception) {
        Log.w("SharedData", "validatePackage: $otherPackage $e")
        return false
    }
    return false
}

fun Context.requestSharedData(key: String): Deferred<List<String>> {
    return SharedDataWhitelist.getInstance(this).whitelist.thenAsync { whitelist ->
        // remove self from whitelist
        val otherWhitelist = whitelist.filterKeys { it != this@requestSharedData.packageName }
        // validate packages
        val validatedWhitelist = otherWhitelist.filterKeys { validatePackage(this@requestSharedData, it, whitelist[it]?:"") }
        // broadcast request
        val deferredResponses = validatedWhitelist.mapValues { (packageName, _) ->
            DeferredCache.getDeferredPromise(key, packageName)
        }.map { (packageName, deferred) ->
            val intent = Intent("com.sellerex.id.GetSharedData")
            intent.setPackage(packageName)
            // Every package uses request code 1 and the same component, but the data URI differs:
            // its authority is the package name and its query is the key. Intent.filterEquals
            // compares data, so each package/key pair gets its own PendingIntent. On API 31 and
            // later FLAG_MUTABLE lets the sender fill in extras.
            val pendingIntent = PendingIntent.getBroadcast(
                this@requestSharedData,
                1,
                Intent(this@requestSharedData, SharedDataReceiverBroadcastReceiver::class.java).setData(Uri.Builder().authority(packageName).query(key).build()),
                PendingIntent.FLAG_ONE_SHOT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            )
            // The target app receives the reply PendingIntent as "sender" and the key as "key".
            intent.putExtra("sender", pendingIntent)
            intent.putExtra("key", key)
            @Suppress("ImplicitNullableNothingType")
            this@requestSharedData.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {
                // This is the final result receiver of the ordered broadcast, so it runs after the
                // target's receivers have handled the intent.
                override fun onReceive(context: Context?, intent: Intent?) {
                    Log.d("SharedData", "$packageName complete")
                    GlobalScope.launch {
                        // After one second the pending intent is fired once more and the deferred
                        // is given a fallback value.
                        delay(1000)
                        try {
                            // Exceptions from send are ignored, for example when the one-shot
                            // intent has already been used.
                            pendingIntent.send()
                        } catch (e: Exception) {
                        }
                        // complete returns false if a reply already filled the deferred, so the
                        // timeout is logged only when nothing arrived. The empty string is dropped
                        // later by the filter.
                        if (deferred.complete("")) {
                            Log.d("SharedData", "$packageName timed out")
                        }
                    }
                }
            }, null, 0, null, null)
            deferred
        }
        // collect responses on background thread
        all(deferredResponses)
        .then { responses ->
            // remove empty responses
            responses.filter { it.isNotEmpty() }
        }.always {
            // Runs on both success and failure, so the cached deferreds for this key do not
            // outlive the request.
            DeferredCache.clear(key)
        }
    }
}
