/*
 * Adjusts each view after inflation by reading custom XML attributes and applying window insets,
 * press animation and sound, drop or inner shadows, and, for image views, a path-based icon.
 * intercept lets the rest of the ViewPump chain inflate the view first, then passes the view,
 * context and attributes to onViewCreated. onViewCreated changes the view in place and returns the
 * same instance, which is put back into a rebuilt InflateResult.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.drawable.DropShadowDrawable
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class ViewInterceptor : Interceptor {

    /**
     * Reads the View attribute set for every view, and reads the ImageView set only when the view
     * is an ImageView. A null view still has its attributes read, but every setter is skipped.
     */
    private fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?): View? {
        context.theme.obtainStyledAttributes(attrs, R.styleable.View, 0, 0).apply {
            try {
                // Zero means no inset handling; any other value turns on the padding inset updater
                // below with the force flag and the optional parent id, which is 0 when absent.
                val insetValue = getInteger(R.styleable.View_insetSystemWindow, 0)
                val forceInset = getBoolean(R.styleable.View_forceInsetSystemWindow, false)
                val insetParentId = getResourceId(R.styleable.View_insetSystemWindowUsingParent, 0)

                val dropShadow = getBoolean(R.styleable.View_dropShadow, false)
                val dropShadowColor = getColor(R.styleable.View_dropShadowColor, 0x14_00_00_00)
                val dropShadowCornerRadius =
                    getDimension(R.styleable.View_dropShadowCornerRadius, DropShadowDrawable.getDEFAULT_CORNER_RADIUS())
                val dropShadowBlur = getDimension(R.styleable.View_dropShadowBlur, DropShadowDrawable.getDEFAULT_BLUR())
                val dropShadowDy = getDimension(R.styleable.View_dropShadowDY, DropShadowDrawable.getDEFAULT_D_Y())

                val innerShadow = getBoolean(R.styleable.View_innerShadow, false)

                if (insetValue != 0 && view != null) {
                    view.setPaddingInsetUpdater(insetValue, forceInset, insetParentId)
                }

                // Both default to -1 to mark them as not set, so an explicit 0 still counts as
                // set.
                val audioEffect = getInteger(R.styleable.View_audioEffect, -1)
                val animateOnPress = getInteger(R.styleable.View_animateOnPress, -1)

                // Either attribute alone installs the touch listener, with the missing one passed
                // as -1; for example, audioEffect=2 with no animateOnPress calls
                // setTouchListener(-1, 2).
                if (animateOnPress >= 0 || audioEffect >= 0) {
                    view?.setTouchListener(animateOnPress, audioEffect)

                    // Turns off the view's built-in click sound whenever a custom audio effect is
                    // set.
                    if (audioEffect >= 0) {
                        view?.isSoundEffectsEnabled = false
                    }
                }

                // Color, blur, vertical offset and corner radius fall back to the defaults read
                // above when the XML leaves them out.
                if (dropShadow && view != null) {
                    view.addDropShadow(
                        dropShadowColor,
                        dropShadowBlur,
                        dropShadowDy,
                        dropShadowCornerRadius
                    )
                }

                if (innerShadow && view != null) {
                    view.setupBackgroundInnerShadow(
                        0f,
                        1f,
                        1f,
                        0.1f,
                        8f
                    )
                }
            } finally {
                // Called in finally so the TypedArray is released even if one of the view setters
                // throws.
                recycle()
            }
        }

        if (view is ImageView) {
            context.theme.obtainStyledAttributes(attrs, R.styleable.ImageView, 0, 0).apply {
                try {
                    // A missing attribute gives null, which goes to the else branch like an
                    // unknown name and leaves any image set from XML unchanged.
                    val srcPathDrawableId = getString(R.styleable.ImageView_srcPathDrawable)
                    val drawable = when (srcPathDrawableId) {
                        "back_arrow" -> PathDrawable.newBackArrow(context)
                        "eye_icon" -> PathDrawable.newEyeIcon(context)
                        "add_friends_plus_sign" -> PathDrawable.newAddFriendsPlusSign(context)
                        "info_dialog_triangle" -> PathDrawable.newInfoDialogTriangle(context)
                        "external_link" -> PathDrawable.newExternalLink(context)
                        "cross_profile_selector" -> PathDrawable.newCrossProfileSelector(context)
                        "arrow" -> PathDrawable.newArrow(context)
                        "cross" -> PathDrawable.newCross(context)
                        "checkmarkcircle" -> PathDrawable.newCheckmarkCircle(context)
                        "cancel_upload_icon" -> PathDrawable.newCancelUploadIcon(context)
                        "camera_viewfinder" -> PathDrawable.newCameraViewfinder(context)
                        "info_dialog_triangle_top" -> PathDrawable.newInfoDialogTriangleTop(context)
                        "info_button_i" -> PathDrawable.newInfoButtonI(context)
                        "checkmarkcircle_border" -> PathDrawable.newCheckmarkCircleBorder(context)
                        else -> null
                    }

                    if (drawable != null) {
                        view.setImageDrawable(drawable)
                    }
                } finally {
                    recycle()
                }
            }
        }

        return view
    }

    /**
     * Calls proceed first so the view exists, then swaps in onViewCreated's result and keeps the
     * other fields through toBuilder.
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val response = chain.proceed(chain.request())
        return response.toBuilder().view(
            onViewCreated(response.view, response.context, response.attrs)
        ).build()
    }
}
