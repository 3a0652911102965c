/*
 * Inflates a shaped image with an under-review overlay into itself. It then shows a profile image
 * through the setMyProfileImage extension, passing the caller's useCache flag along.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.remoteassets.setMyProfileImage

class MyAvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView
            by lazy { findViewById<ShapeableImageView>(R.id.image) }

    private val underReviewView
            by lazy { findViewById<ViewGroup>(R.id.under_review) }

    init {
        View.inflate(context, R.layout.my_avatar_view, this)
    }

    fun setProfileImage(image: MyProfileImage?, useCache: Boolean = true) {
        imageView.setMyProfileImage(image, useCache)
        // The overlay shows only for an UnderReviewImage; any other image, or null, hides it.
        underReviewView.visibility = if (image is MyProfileImage.UnderReviewImage) View.VISIBLE else View.GONE
    }
}
