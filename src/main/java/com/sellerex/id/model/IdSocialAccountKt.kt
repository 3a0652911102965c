/*
 * Writes a nullable social account to a Parcel as two nullable strings and reads it back in the
 * same order, so both functions must stay in step.
 */
@file:JvmName("IdSocialAccountKt")

package com.sellerex.id.model

import android.os.Parcel

fun Parcel.readAccount(): IdSocialAccount? {
    val scid: String? = readString()
    val appAndAppAccount: String? = readString()
    val appAccount: IdAppAccount? = appAndAppAccount?.let { IdAppAccount.parse(it) }
    // A non-null scid takes precedence over the app account, and null is returned when neither is
    // present.
    return when {
        scid != null -> IdSocialAccount.Scid(scid)
        appAccount != null -> IdSocialAccount.AppAccount(appAccount)
        else -> null
    }
}

fun Parcel.writeAccount(account: IdSocialAccount?) {
    writeString(account?.scid)
    writeString(account?.appAccount?.appAndAppAccount)
}
