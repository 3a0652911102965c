package com.sellerex.id.ui.remoteassets

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * An EC public key (base64 X.509) that may sign the asset manifest. Production builds only accept
 * keys flagged isProduction.
 */
internal class ManifestKey(private val base64Key: String, val isProduction: Boolean) {
    fun publicKey(): PublicKey =
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))
}
