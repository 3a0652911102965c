/*
 * Builds header values: an Accept-Language tag from a Locale and a user-agent from the SDK
 * version, Android release, app name and device model.
 */
package com.sellerex.id.api

import android.os.Build
import com.sellerex.id.IdConfiguration
import com.sellerex.id.SupercellId
import java.util.Locale

val Locale.acceptLanguage: String
    get() {
        // Empty parts are dropped, so a locale with no country gives "en" rather than "en-".
        return listOf(language, country).filter { it.isNotEmpty() }.joinToString("-")
    }

val IdConfiguration.userAgent: String
    get() {
        val sb = StringBuilder()

        sb.append("scid/").append(SupercellId.versionString)
        sb.append(" (Android ")
        sb.append(Build.VERSION.RELEASE)
        sb.append("; ")
        sb.append(app.app)
        sb.append("; ")
        sb.append(Build.MODEL)
        sb.append(")")

        return sb.toString()
    }
