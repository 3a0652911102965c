/*
 * Shows NewAppIcon.png inside a mask keyed by the same name. A rotated sweep band slides across
 * it, and an edge-glow image rotates inside a second mask. Three looping 3-second animators move,
 * narrow and rotate these layers, and they run together in one AnimatorSet. The animations field
 * doubles as the running flag: non-null means started. Attach, detach and visibility changes start
 * or cancel the set so it runs only while the view is attached and shown.
 */
package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey
import kotlin.math.roundToInt

class SweepImageView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : MaskedFrameLayout(context, attributeSet, defStyleAttr) {
    private val imageView = ImageView(context)
    private val sweepImageView: ImageView
    private val edgeGlowMask: MaskedFrameLayout
    private val edgeGlowImageView: ImageView
    /**
     * Sizes the overlay children: the glow is 1.3 icon sizes square, and the sweep band is half an
     * icon wide and two icons tall.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.connected_game_icon_size)
    private val sweep: ObjectAnimator
    private val narrow: ObjectAnimator
    private val edgeGlow: ObjectAnimator
    private var animations: AnimatorSet? = null

    init {
        setMaskKey("NewAppIcon.png")

        addView(imageView)
        imageView.setSrcKey("NewAppIcon.png")

        sweepImageView = ImageView(context)

        edgeGlowMask = MaskedFrameLayout(context)
        addView(edgeGlowMask)
        edgeGlowMask.setMaskKey("NewAppIcon_edge_glow_mask.png")

        edgeGlowImageView = ImageView(context)
        // For example, an iconSize of 100 px gives a centered 130x130 glow.
        edgeGlowMask.addView(edgeGlowImageView, FrameLayout.LayoutParams(
                (iconSize * 1.3).roundToInt(), (iconSize * 1.3).roundToInt(), Gravity.CENTER))

        edgeGlowImageView.setImageResource(R.drawable.new_game_edge_glow)

        sweepImageView.setImageResource(R.drawable.new_game_sweep)
        sweepImageView.rotation = 20f
        // Added last, so it draws above both the icon and the glow layer.
        addView(sweepImageView, FrameLayout.LayoutParams(iconSize / 2, iconSize * 2, Gravity.CENTER))

        // Travels from -2.2 to +2.2 icon sizes. For example, with iconSize 100 that is -220 to 220
        // px.
        sweep = ObjectAnimator.ofFloat(sweepImageView, "translationX", -iconSize * 2.2f, iconSize * 2.2f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }

        // Shrinks the band to 30% width over the same 3-second pass, so it narrows as it crosses.
        narrow = ObjectAnimator.ofFloat(sweepImageView, "scaleX", 1.0f, 0.3f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }

        // The four values split the 3 seconds into three 1-second intervals. The glow holds at 360
        // for the first second, turns back to 0 during the second, then holds.
        edgeGlow = ObjectAnimator.ofFloat(edgeGlowImageView, "rotation", 360f, 360f, 0f, 0f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    private fun startAnimating() {
        // Built fresh on each start because a cancelled set is discarded. The three animators are
        // reused.
        val animations = AnimatorSet()
        animations.playTogether(sweep, narrow, edgeGlow)
        animations.start()
        this.animations = animations
    }

    private fun stopAnimating() {
        animations?.cancel()
        animations = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Both checks prevent a second set and starting while hidden.
        if (animations == null && isShown) {
            startAnimating()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimating()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Acts only when the running state disagrees with isShown, so repeated callbacks with the
        // same visibility do nothing.
        if ((animations != null) != isShown) {
            if (isShown) {
                startAnimating()
            } else {
                stopAnimating()
            }
        }
    }
}
