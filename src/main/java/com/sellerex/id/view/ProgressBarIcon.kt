/*
 * Draws one loader icon that bounces, squashes and, if it has an alternate, briefly swaps its
 * image, with a shadow beneath it. The image sits above a shadow view inside a FrameLayout. The
 * init block creates three sequential translation animators and two scale sequences with
 * placeholder values. onMeasure fills in their real endpoints from the measured size.
 * buildAnimations combines them each cycle with an optional drawable swap, and updateShadowAlpha
 * fades the shadow as the image rises.
 */
package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.sellerex.id.constants.bezierEaseInOut

// proportions relative to the 34x110 icon size
private const val MAX_ICON_WIDTH = 38f
private const val MAX_ICON_HEIGHT = 20f
private const val ICON_WIDTH = 34f
private const val ICON_HEIGHT = 110f

/**
 * Like the other constants, this is in units of the 34x110 design; CENTER_Y is the image's
 * vertical centre measured from the bottom.
 */
private const val CENTER_Y = 41f
private const val SHADOW_HEIGHT = 30f
private const val SHADOW_DISTANCE_RATIO = 0.50f
private const val RESTING_RATIO = 0.95f

internal class ProgressBarIcon(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
  private val imageView: ImageView = ImageView(context, attrs, defStyleAttr)
  /**
   * The shadow starts invisible and only shows once setIconDrawable assigns an image.
   */
  private val shadowView: ShadowView = ShadowView(context, attrs, defStyleAttr).apply { alpha = 0f }

  private val translateUpAnimator: ObjectAnimator
  private val translateSettleAnimator: ObjectAnimator
  private val translateDropAnimator: ObjectAnimator
  private val translateAnimations: AnimatorSet
  private val scaleXInAnimator: ObjectAnimator
  private val scaleXOutAnimator: ObjectAnimator
  private val scaleYInAnimator: ObjectAnimator
  private val scaleYOutAnimator: ObjectAnimator
  private val scaleXAnimations: AnimatorSet
  private val scaleYAnimations: AnimatorSet

  private var nextDrawable: Drawable? = null

  init {
    // The shadow is added first so it draws beneath the image.
    addView(shadowView)
    addView(imageView)

    // The start values here are placeholders that onMeasure replaces through setFloatValues.
    translateUpAnimator = ObjectAnimator.ofFloat(imageView, "translationY", translationY).apply {
      interpolator = PathInterpolatorCompat.create(0.5f, 0f, 0.65f, 1f)
      duration = 120
      addUpdateListener { updateShadowAlpha() }
    }
    translateSettleAnimator = ObjectAnimator.ofFloat(imageView, "translationY", translationY).apply {
      interpolator = PathInterpolatorCompat.create(0.35f, 0.1f, 0.35f, 1f)
      duration = 480
      addUpdateListener { updateShadowAlpha() }
    }
    translateDropAnimator = ObjectAnimator.ofFloat(imageView, "translationY", translationY).apply {
      interpolator = PathInterpolatorCompat.create(0.85f, 0f, 0.5f, 1f)
      duration = 360
      addUpdateListener { updateShadowAlpha() }
    }
    // The three phases take 120, 480 and 360 ms, 960 ms in total, which matches the drawable swap
    // duration.
    translateAnimations = AnimatorSet().apply {
      playSequentially(translateUpAnimator, translateSettleAnimator, translateDropAnimator)
    }

    scaleXInAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", scaleX).apply {
      interpolator = bezierEaseInOut
      duration = 120
    }
    scaleXOutAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1f).apply {
      interpolator = bezierEaseInOut
      duration = 120
    }
    scaleYInAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", scaleY).apply {
      interpolator = bezierEaseInOut
      duration = 120
    }
    scaleYOutAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1f).apply {
      interpolator = bezierEaseInOut
      duration = 120
    }
    // Each scale sequence lasts 240 ms: it moves to the measured extreme over 120 ms and back to 1
    // over 120 ms.
    scaleXAnimations = AnimatorSet().apply {
      playSequentially(scaleXInAnimator, scaleXOutAnimator)
    }
    scaleYAnimations = AnimatorSet().apply {
      playSequentially(scaleYInAnimator, scaleYOutAnimator)
    }
  }

  /**
   * The image's translationY at rest, set in onMeasure; the shadow is fully opaque at this
   * position.
   */
  private var restingTranslationY: Float = 0f

  private fun updateShadowAlpha() {
    // Alpha is 1 minus the rise above rest divided by shadowDistance, clamped to 0..1; with
    // shadowDistance 15, a rise of 7.5 gives 0.5.
    shadowView.alpha = 1 - ((imageView.translationY.toDouble() - restingTranslationY).unaryMinus().toFloat() / shadowDistance)
        .coerceAtLeast(0f)
        .coerceAtMost(1f)
  }

  /**
   * Reuses the same translation and scale sets each cycle and adds a drawable animator only when
   * an alternate exists.
   */
  fun buildAnimations(): AnimatorSet {
    val nextDrawable = nextDrawable
    val animDrawable = if (nextDrawable != null) {
      val currentDrawable = imageView.drawable
      // With DrawableEvaluator over 960 ms linear, the alternate shows from 60 ms to 660 ms, and
      // the current image returns afterwards.
      ValueAnimator.ofObject(DrawableEvaluator, currentDrawable, nextDrawable).apply {
        duration = 960
        interpolator = LinearInterpolator()
        addUpdateListener {
          // The current image is kept if the animated value is not a Drawable.
          imageView.setImageDrawable(it.animatedValue as? Drawable ?: currentDrawable)
        }
      }
    } else null
    return AnimatorSet().apply {
      playTogether(listOfNotNull(translateAnimations, scaleXAnimations, scaleYAnimations, animDrawable))
    }
  }

  fun setNextDrawable(drawable: Drawable?) {
    nextDrawable = drawable
  }

  fun setIconDrawable(drawable: Drawable?) {
    // Makes the shadow visible now that the icon has an image.
    shadowView.alpha = 1f
    imageView.apply {
      setImageDrawable(drawable)
    }
  }

  /**
   * Placeholder used until onMeasure sets half the scaled shadow height.
   */
  private var shadowDistance: Float = 15f

  /**
   * At 34x110 px: newWidth 38, newHeight 20, shadowHeight 30, verticalCenter 69, rest -3.45, first
   * target 5, second -39, shadowDistance 15, scaleX peak about 1.118, scaleY low about 0.667.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    val width = measuredWidth
    val height = measuredHeight
    val newWidth = width * MAX_ICON_WIDTH / ICON_WIDTH
    val newHeight = height * MAX_ICON_HEIGHT / ICON_HEIGHT
    val shadowHeight = height * SHADOW_HEIGHT / ICON_HEIGHT
    val verticalCenter = height - height * CENTER_Y / ICON_HEIGHT
    val restingY = RESTING_RATIO * verticalCenter - verticalCenter
    restingTranslationY = restingY
    val minBounceTopTranslationY = (shadowHeight - newHeight) / 2

    val newShadowDistance = shadowHeight * SHADOW_DISTANCE_RATIO
    shadowDistance = newShadowDistance

    // Resets the image to rest so a remeasure starts from the new endpoints.
    imageView.translationY = restingY
    translateUpAnimator.setFloatValues(restingY, minBounceTopTranslationY)
    val bounceBottomTranslationY = -verticalCenter + shadowHeight
    translateSettleAnimator.setFloatValues(minBounceTopTranslationY, bounceBottomTranslationY)
    translateDropAnimator.setFloatValues(bounceBottomTranslationY, restingY)

    imageView.scaleX = 1f
    val maxScaleX = newWidth / width
    scaleXInAnimator.setFloatValues(1f, maxScaleX)
    scaleXOutAnimator.setFloatValues(maxScaleX, 1f)
    imageView.scaleY = 1f
    val minScaleY = newHeight / shadowHeight
    scaleYInAnimator.setFloatValues(1f, minScaleY)
    scaleYOutAnimator.setFloatValues(minScaleY, 1f)
  }

  companion object
}
