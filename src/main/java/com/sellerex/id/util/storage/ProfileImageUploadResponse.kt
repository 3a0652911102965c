/*
 * Models the outcome of a profile image upload: a bare rejection, or a pending or accepted result
 * that carries image data.
 */
package com.sellerex.id.util.storage

sealed class ProfileImageUploadResponse {
    object Rejected: ProfileImageUploadResponse()
    /**
     * Lets callers read the id and URL without telling review from acceptance.
     */
    interface NotRejected {
        val imageId: String
        val imageUrl: String
    }
    data class UnderReview(
            override val imageId: String,
            override val imageUrl: String
    ): ProfileImageUploadResponse(), NotRejected
    data class Ok(
            override val imageId: String,
            override val imageUrl: String
    ): ProfileImageUploadResponse(), NotRejected
}
