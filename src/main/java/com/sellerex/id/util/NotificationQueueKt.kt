/*
 * Helpers for the notification queue: dates kept in SharedPreferences as epoch milliseconds, and
 * the asset preloading a visible notification goes through before it is handed on. A Promotion
 * first fetches its data JSON, then loads its fonts, nine-patch backgrounds and bitmaps together,
 * each wrapped in mapFail { null }. PurchasesReceived loads up to three product images under
 * nullAfter(2000), and other kinds resolve at once.
 */
package com.sellerex.id.util

import android.content.SharedPreferences
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import kotlinx.coroutines.CompletableDeferred
import java.util.Date

/**
 * Presence of the key decides the result, so a stored 0 reads as the epoch date, not as null.
 */
fun getDate(preferences: SharedPreferences, key: String?): Date? {
    return when {
        preferences.contains(key) -> Date(preferences.getLong(key, 0L))
        else -> null
    }
}

fun <T : IdNotification.VisibleNotification> loadAssets(e: T): Promise<T?> {
    if (e is IdNotification.VisibleNotification.Promotion) {
        // The asset URLs are only known from the data JSON, so they load after it; setOfNotNull
        // drops absent URLs and repeats of one URL.
        return NetworkUtil.getJson(e.dataJsonUrl).thenAsync { json ->
            val promotion = e.withData(json)
            if (promotion != null) {
                all(listOf(
                        setOfNotNull(
                                promotion.messageStyle?.fontUrl,
                                promotion.openButtonStyle?.fontUrl,
                                promotion.dismissButtonStyle?.fontUrl
                        ).map { NetworkUtil.getTypeface(it).mapFail { null } },
                        setOfNotNull(
                                promotion.backgroundUrl,
                                promotion.openButtonBackgroundUrl,
                                promotion.dismissButtonBackgroundUrl
                        ).map { NetworkUtil.getNinePatchBitmap(it).mapFail { null } },
                        setOfNotNull(
                                promotion.iconUrl,
                                promotion.backgroundIconUrl
                        ).map { NetworkUtil.getBitmap(it).mapFail { null } }
                )
                        .flatten())
                        .then { promotion as T }
            } else {
                // When withData gives null, the promise resolves to null instead of the promotion.
                CompletableDeferred(null)
            }
        }
    } else if (e is IdNotification.VisibleNotification.PurchasesReceived) {
        SupercellId.preload()
        return all(listOfNotNull(
                e.product?.imageURL?.let { NetworkUtil.getBitmap(it).mapFail { null } },
                e.product?.backgroundImageURL?.let { NetworkUtil.getBitmap(it).mapFail { null } },
                e.product?.logoImageURL?.let { NetworkUtil.getBitmap(it).mapFail { null } }
        )).nullAfter(2000).then { e }
    } else {
        SupercellId.preload()
        return CompletableDeferred(e)
    }
}

/**
 * A null date removes the key, which getDate then reads back as null.
 */
fun putDate(editor: SharedPreferences.Editor, key: String?, date: Date?) {
    if (date != null) {
        editor.putLong(key, date.time)
    } else {
        editor.remove(key)
    }
}
