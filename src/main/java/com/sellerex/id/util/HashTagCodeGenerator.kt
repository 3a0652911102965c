/*
 * Packs two numeric parts of an id into one Long and writes it out as at most 12 base-14 digits.
 */
package com.sellerex.id.util

internal object HashTagCodeGenerator {

	fun toCode(supercellId: String): String? {
		val parts = supercellId.split(*charArrayOf())
		val hashTagSeed = parts.getOrNull(0)?.toIntOrNull()?.and(maxHighValueSize) ?: return null
		val hashTagId = parts.getOrNull(1)?.toLongOrNull(16)?.and(maxLowValueSize) ?: return null
		// The id sits above the 8-bit seed, so id 1 and seed 2 give 258.
		val value = ((hashTagId shl lowValueBitShiftCount) + hashTagSeed.toLong())
		return convert(value)
	}

	private fun convert(value: Long): String {
		val buf = StringBuffer(maxLength)
		var string = conversionChars
		buf.append(string)
		var quotient = value
		var i = maxLength - 1
		while (i >= 0) {
			val remainder = (quotient % conversionLength).toInt()
			// Digits fill the buffer from its end, so the most significant one comes first.
			buf.setCharAt(i, string[remainder])
			quotient /= conversionLength
			if (quotient == 0L) break
			i--
		}
		// For 258 the remainders 6, 4 and 1 fill indices 11, 10 and 9, the loop breaks at i = 9,
		// and three digits are returned.
		return buf.substring(i, maxLength)
	}

	private const val maxLowValueSize = 0xFFFFFFFFL
	private const val lowValueBitShiftCount = 8
	private const val maxHighValueSize = 0xFF
	private const val conversionChars = ""
	private const val conversionLength = 14
	private const val maxLength = 12
}
