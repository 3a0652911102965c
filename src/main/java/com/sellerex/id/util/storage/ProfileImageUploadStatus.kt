/*
 * Maps three review status strings onto upload states and refuses anything else.
 */
package com.sellerex.id.util.storage

enum class ProfileImageUploadStatus {
    UNDER_REVIEW, REJECTED, OK;

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other spelling throws
         * IllegalArgumentException instead of falling back to a default.
         */
        fun fromStatusString(statusString: String): ProfileImageUploadStatus {
            return when (statusString) {
                "REVIEW_STATUS_YES" -> OK
                "REVIEW_STATUS_NO" -> REJECTED
                "REVIEW_STATUS_MAYBE" -> UNDER_REVIEW
                else -> throw IllegalArgumentException("Initializing ProfileImageUploadStatus with '$statusString' is not supported")
            }
        }
    }
}
