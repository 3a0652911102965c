/*
 * Receives the result of a finished custom profile image upload as one ProfileImage value.
 */
package com.sellerex.id.ui.customprofileimage

import android.graphics.Bitmap

interface CustomProfileImageListener {
    fun onCustomProfileImageUploadSucceeded(profileImage: ProfileImage)

    class ProfileImage(val bitmap: Bitmap, val imageId: String, val imageUrl: String, val underReview: Boolean)
}
