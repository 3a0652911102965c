/*
 * Answers a broadcast request for a stored string by replying through the PendingIntent in the
 * "sender" extra. On API 17 and above, the reply carries a "result" extra only when the
 * PendingIntent's creator package has a whitelist entry, validatePackage accepts it against that
 * entry, the "key" extra is present and SharedDataStorage returns a value for that key. Every
 * other path sends the PendingIntent with no extras. Any exception is caught and dropped, so the
 * requester may then get no reply at all.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.sellerex.id.util.SharedDataStorage
import com.sellerex.id.util.fail
import com.sellerex.id.util.success

class SharedDataBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Without the "sender" PendingIntent there is no way to reply, so the request is
            // dropped silently.
            val senderId = intent.getParcelableExtra<PendingIntent>("sender") ?: return
            val query = intent.getStringExtra("key")
            Log.d("SharedData", "handle $senderId $query")
            // getCreatorPackage only exists from API 17, so older devices cannot identify the
            // requester and get an empty reply.
            if (android.os.Build.VERSION.SDK_INT < 17) {
                senderId.send()
            } else {
                val requesterPackage = senderId.getCreatorPackage();
                if (requesterPackage == null) {
                    senderId.send()
                } else {
                    SharedDataWhitelist.getInstance(context)
                        .whitelist
                        .success {
                            val expectedSignature = it.get(requesterPackage)
                            if (expectedSignature != null && validatePackage(context, requesterPackage, expectedSignature) && query != null) {
                                SharedDataStorage
                                    .getInstance(context)
                                    .getString(query)
                                    ?.let {
                                        val result = Intent()
                                        result.putExtra("result", it)
                                        // The fill-in intent adds "result" to the requester's own
                                        // intent when it is sent.
                                        senderId.send(context, 0, result)
                                    } ?: senderId.send()
                            } else {
                                senderId.send()
                            }
                        }
                        .fail {
                            senderId.send()
                        }
                }
            }
        } catch (e: Exception) {
        }
    }
}
