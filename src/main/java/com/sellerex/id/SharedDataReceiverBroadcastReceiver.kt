/*
 * Hands a reply to DeferredCache.resolve, taking the package from the data URI's authority and the
 * key from its query, and ignores replies that lack either.
 */
package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class SharedDataReceiverBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val packageName = intent.data?.authority ?: return
        val query = intent.data?.query ?: return
        // A missing "result" extra resolves with an empty string.
        val value = intent.getStringExtra("result") ?: ""
        Log.d("SharedData", "received $query $packageName $value")
        DeferredCache.resolve(query, packageName, value)
    }
}
