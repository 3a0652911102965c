package com.sellerex.id.model

import java.util.Date

/**
 * Id of a received donation with its optional timestamp.
 */
data class ReceivedDonationId(
    val id: String,
    val timestamp: Date?,
)
