/*
 * Inflates an avatar editor and an under-review overlay into itself, then forwards each avatar
 * setter to the inner editor and sets the overlay with it. Preset avatars and gradients always
 * clear the review flag, while bitmaps and custom image URLs take it from the caller.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.R

class MyAvatarEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Looked up on first use, which comes after init has inflated the layout.
     */
    private val imageView
            by lazy { findViewById<AvatarEditView>(R.id.image) }

    private val underReviewView
            by lazy { findViewById<ViewGroup>(R.id.under_review) }

    init {
        View.inflate(context, R.layout.my_avatar_edit_view, this)
    }

    var isUnderReview = false
        set(value) {
            field = value
            // GONE also removes the overlay from layout.
            underReviewView.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun setAvatar(
        avatarName: String, imageAnimation: AvatarEditView.Animation
    ) {
        imageView.setAvatar(avatarName, imageAnimation)
        isUnderReview = false
    }

    fun setAvatarBitmap(
        value: Bitmap, underReview: Boolean
    ) {
        imageView.setAvatarBitmap(value)
        isUnderReview = underReview
    }

    fun setBackgroundGradient(
        startHex: Int, endHex: Int, bgAnimation: AvatarEditView.Animation
    ) {
        imageView.setBackgroundGradient(startHex, endHex, bgAnimation)
        isUnderReview = false
    }

    fun setCustomImageUrl(
        imageUrl: String, underReview: Boolean
    ) {
        imageView.setCustomImageUrl(imageUrl)
        isUnderReview = underReview
    }
}
