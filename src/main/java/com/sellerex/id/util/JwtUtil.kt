package com.sellerex.id.util

import android.util.Base64
import org.json.JSONObject
import java.security.PublicKey
import java.security.Signature

internal object JwtUtil {

	// Determine if game account tokens belong to same user
	// by comparing the identifying claims of their payloads.
	fun areGameAccountTokensOfSameUser(accountToken1: String?, accountToken2: String?): Boolean {
		if (accountToken1 == accountToken2) {
			// when e.g. both are null
			return true
		}
		if (accountToken1 == null || accountToken2 == null) {
			return false
		}

		val payload1 = getBody(accountToken1)
		val payload2 = getBody(accountToken2)
		if (payload1 == null || payload2 == null) {
			return false
		}

		if ((payload1.opt("") as? String) != (payload2.opt("") as? String)) {
			return false
		}

		if ((payload1.opt("pid") as? String) != (payload2.opt("pid") as? String)) {
			return false
		}

		return true
	}

	fun getHeader(jwtToken: String): JSONObject? {
		return try {
			jwtToken.split(*charArrayOf('.')).getOrNull(0)?.let { JSONObject(getDecoded(it)) }
		} catch (e: Exception) {
			null
		}
	}

	fun getBody(jwtToken: String): JSONObject? {
		return try {
			jwtToken.split(*charArrayOf('.')).getOrNull(1)?.let { JSONObject(getDecoded(it)) }
		} catch (e: Exception) {
			null
		}
	}

	@Throws(Exception::class)
	fun verifyES256(jwtToken: String, publicKey: PublicKey) {
		val jwtParts = jwtToken.split(Regex("\\."))
		if (jwtParts.size != 3) {
			throw IllegalArgumentException("Not a valid JWT")
		}

		val data = "${jwtParts[0]}.${jwtParts[1]}".toByteArray()
		val signature = Base64.decode(jwtParts[2], Base64.URL_SAFE)

		val sig = Signature.getInstance("SHA256withECDSA")
		val sigBytes = if (64 == signature.count() || signature[0] != 0x30.toByte()) {
			transcodeSignatureToDER(signature)
		} else {
			signature
		}

		sig.initVerify(publicKey)
		sig.update(data)
		if (!sig.verify(sigBytes)) {
			throw SecurityException("Invalid JWT signature")
		}
	}

	private fun getDecoded(str: String): String =
		String(Base64.decode(str, Base64.URL_SAFE))

	@Throws(Exception::class)
	private fun transcodeSignatureToDER(rs: ByteArray): ByteArray {
		// Size of each of the signature pieces
		val rsPartMaxLength = rs.count() / 2

		// Skip all the leading 0s of R
		var rLength = rsPartMaxLength
		while (rLength > 0 && rs[rsPartMaxLength - rLength].toInt() == 0) {
			// reduce the number of bytes to process because of the skipped leading 0
			rLength--
		}
		val rStart = rsPartMaxLength - rLength

		// If the biggest bit is set then add a leading 0 to keep the number positive.
		val rEncodedLength = if (rs[rStart] < 0) rLength + 1 else rLength

		// Skip all the leading 0s of S
		var sLength = rsPartMaxLength
		while (sLength > 0 && rs[rsPartMaxLength * 2 - sLength].toInt() == 0) {
			sLength--
		}
		val sStart = rsPartMaxLength * 2 - sLength

		// If the biggest bit is set then add a leading 0 to keep the number positive.
		val sEncodedLength = if (rs[sStart] < 0) sLength + 1 else sLength

		val totalLength = rEncodedLength + sEncodedLength + 4
		if (totalLength > 255) {
			throw Exception("Invalid ECDSA signature format")
		}
		var indexPos: Int
		val result: ByteArray
		if (totalLength < 128) {
			result = ByteArray(totalLength + 2)
			indexPos = 1
		} else {
			result = ByteArray(totalLength + 3)
			indexPos = 2
			result[1] = 0x81.toByte()
		}

		result[0] = 0x30
		result[indexPos] = totalLength.toUByte().toByte()
		result[++indexPos] = 0x02
		result[++indexPos] = rEncodedLength.toUByte().toByte()
		indexPos++
		// Copy R. The leading 0 stays in place if one was added.
		rs.copyInto(
			destination = result,
			destinationOffset = indexPos + rEncodedLength - rLength,
			startIndex = rStart,
			endIndex = rStart + rLength
		)
		indexPos += rEncodedLength
		result[indexPos] = 0x02
		result[++indexPos] = sEncodedLength.toUByte().toByte()
		indexPos++
		rs.copyInto(
			destination = result,
			destinationOffset = indexPos + sEncodedLength - sLength,
			startIndex = sStart,
			endIndex = sStart + sLength
		)
		return result
	}
}
