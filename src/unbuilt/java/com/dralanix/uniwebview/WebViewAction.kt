/*
 * Performs one web view or toolbar change chosen by kind, with the single string value as its
 * argument. Most kinds add to or remove from request or navigation sets, or set toolbar text, the
 * user agent, the title or the pending value. Kind 2 writes a PNG snapshot to the cache directory
 * and reports its path or an error code as JSON on callback 17. Kind 4 replaces the snapshot
 * buffer, stores a new bitmap and optionally notifies callback 20.
 */
package com.dralanix.uniwebview

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import org.json.JSONObject
import logging.Logger

internal class WebViewAction(private val value: String?, private val kind: Int) : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        when(kind) {
            // Kind 8 adds to trustedHosts and kind 0 removes from it; kinds 10 and 1 pair the same
            // way for custom schemes, and kinds 6 and 13 for override domains.
            0 -> container.webView.requestConfig.trustedHosts.remove(value)
            // The cast lets the items set be changed in place, and value may be null since the set
            // holds nullable strings.
            1 -> (container.webView.requestConfig.allowCustomScheme.items as MutableSet<String?>).remove(value)
            2 -> {
                val logger = Logger.instance
                val callbackChannel = container.callbacks
                val msgId = container.callbackId
                val contentView = container.contentView

                // Failed to capture snapshot if content view has no bounds (height > 0 and width > 0)
                if (contentView.height > 0 && contentView.width > 0) {
                    val bitmap = container.takeSnapshot(null)
                    val cacheDir = container.context.cacheDir
                    // Create a new temp file to save the content and feedback the url on callback
                    val file: String? =
                        (if(value == null || value.isEmpty()) UUID.randomUUID().toString()+".png" else  value).let { fileName ->
                            try {
                                // A null or empty value gets a name made of a random UUID plus
                                // .png, and any other value is used as given, so repeating a name
                                // overwrites the earlier file in the cache directory.
                                val capturedImage = File(cacheDir, fileName)
                                val stream = FileOutputStream(capturedImage)
                                val quality = 100
                                // use closes the stream even if compress throws; that exception
                                // then reaches the catch below, which yields null.
                                stream.use {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, it)
                                    it.flush()
                                }
                                logger.log(3, "Capture Snapshot done. File written in: $capturedImage")
                                capturedImage.absolutePath
                            } catch (e: Exception) {
                                logger.log(4, "Error during save snapshot image: $e")
                                null
                            }
                        }

                    if (file != null) {
                        // On success the resultCode is 0 and the data is the absolute file path,
                        // while identifier is always empty.
                        callbackChannel.notifyStatus(
                            17,
                            msgId,
                            JSONObject(
                                hashMapOf(
                                    "identifier" to "",
                                    "resultCode" to 0.toString(),
                                    "data" to file
                                )
                            ).toString()
                        )
                    } else {
                        // A failed write reports -1000 with empty data.
                        callbackChannel.notifyStatus(
                            17,
                            msgId,
                            JSONObject(
                                hashMapOf(
                                    "identifier" to "",
                                    "resultCode" to (-1000).toString(),
                                    "data" to ""
                                )
                            ).toString()
                        )
                    }

                } else {
                    // A zero-size content view never takes a snapshot and reports -1002.
                    callbackChannel.notifyStatus(
                        17,
                        msgId,
                        JSONObject(
                            hashMapOf(
                                "identifier" to "",
                                "resultCode" to (-1002).toString(),
                                "data" to ""
                            )
                        ).toString()
                    )
                }
            }
            3 -> container.toolbar.setTitle(value)
            4 -> {
                val previousBuffer = container.snapshotBuffer
                val oldSnapshot = container.contentView
                // Clean up existing buffer content first
                previousBuffer?.let {
                    try {
                        // A close failure is only logged, so the new buffer is still installed.
                        it.close()
                    } catch (e: Exception) {
                        Logger.instance.log(4, "Snapshot buffer close exception: $e")
                    }
                }

                // Always create a new buffer
                val newBuffer = ByteArrayOutputStream()
                // The buffer is installed before the size check, so even a skipped snapshot leaves
                // a fresh, empty buffer.
                container.snapshotBuffer = newBuffer

                // With no bounds, the previous snapshotBitmap is kept and no callback is sent.
                if (oldSnapshot.height > 0 && oldSnapshot.width > 0)
                {
                    val bitmap = container.takeSnapshot(null)
                    container.snapshotBitmap = bitmap
                    // Callback only if it is set up
                    value?.let { callbackUnity ->
                        container.callbacks.notifyStatus(20, container.callbackId, callbackUnity)
                    }
                }
            }
            5 -> container.pendingValue = value
            6 -> container.webView.navigationState.overrideDomain.add(value)
            7 -> {
                // A null URL loads an empty string instead of passing null on.
                if (value == null) container.webView.loadUrl("")
                else container.webView.loadUrl(value)
            }
            8 -> container.webView.requestConfig.trustedHosts.add(value)
            9 -> container.webView.setUserAgent(value)
            10 -> (container.webView.requestConfig.allowCustomScheme.items as MutableSet<String?>).add(value)
            11 -> container.toolbar.setDoneButtonText(value)
            12 -> container.toolbar.setGoBackButtonText(value)
            13 -> container.webView.navigationState.overrideDomain.remove(value)
            else -> container.toolbar.setGoForwardButtonText(value)
        }
    }
}
