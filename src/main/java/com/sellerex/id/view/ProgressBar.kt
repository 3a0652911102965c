/*
 * Shows a horizontal, centred row of three bouncing icons whose images come from locally loaded
 * assets. When the view is attached it asks the shared local asset service for every drawable it
 * still lacks. Each result comes back through DrawableLoadCallback into drawableLoaded. When every
 * name is present and the view is attached, setupIcons assigns the images and starts one looping
 * AnimatorSet built from each icon's own animations. Visibility changes, detaching and measuring
 * start or stop that loop, and measuring also rescales the invisible dividers and children to the
 * current height.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

// default divider widths to height ratio: 5 / 110

class ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {
  /**
   * Loaded drawables keyed by asset name; missingDrawables compares against this map.
   */
  private val drawables = mutableMapOf<String, Drawable>()
  /**
   * Tracks window attachment so drawables that load after detaching do not trigger setup.
   */
  private var isAttached = false

  init {
    orientation = HORIZONTAL
    setHorizontalGravity(Gravity.CENTER_HORIZONTAL)

    // The transparent divider pads before, between and after the icons, so the spacing is set by
    // its intrinsic width.
    showDividers = LinearLayoutCompat.SHOW_DIVIDER_BEGINNING or LinearLayoutCompat.SHOW_DIVIDER_MIDDLE or LinearLayoutCompat.SHOW_DIVIDER_END
    setDividerDrawable(ShapeDrawable().apply {
      intrinsicWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultDividerWidth, resources.displayMetrics).toInt()
      alpha = 0
    })

    // Icons are scaled past their bounds during the bounce, so children are not clipped.
    clipChildren = false

    val layoutWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34f, resources.displayMetrics).toInt()
    val layoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics).toInt()

    // Exactly three icons are added, one for each hard-coded asset entry in iconsToDrawableNames.
    for (index in 0 until 3) {
      val icon = ProgressBarIcon(context, attrs, defStyleAttr)
      addView(icon, LayoutParams(layoutWidth, layoutHeight).apply { gravity = Gravity.CENTER_VERTICAL })
    }
  }

  // built after the icons above have been added
  private val iconsToDrawableNames = listOfNotNull<Pair<ProgressBarIcon, Pair<String, String?>>>(
      getChildAt(0).let { it as? ProgressBarIcon }?.let { Pair(it, "loader_icon_1.png" to null) },
      getChildAt(1).let { it as? ProgressBarIcon }?.let { Pair(it, "loader_icon_2.png" to null) },
      getChildAt(2).let { it as? ProgressBarIcon }?.let { Pair(it, "loader_icon_3.png" to "loader_icon_3_alt.png") }
  ).toMap()

  /**
   * Records the drawable, then starts setup only once no required name is missing and the view is
   * attached.
   */
  fun drawableLoaded(drawable: Drawable, name: String) {
    val isComplete = synchronized(drawable) {
      drawables[name] = drawable
      missingDrawables.isEmpty()
    }
    if (isComplete && isAttached) {
      setupIcons()
    }
  }

  /**
   * Collects every primary and alternate asset name for the current icons and keeps those not yet
   * loaded; with nothing loaded this gives four names, because only the third icon has an
   * alternate.
   */
  private val missingDrawables: List<String>
    get() {
      val drawableNames = (0 until childCount).flatMap {
        val progressBarIcon = getChildAt(it) as? ProgressBarIcon
        progressBarIcon?.let { iconsToDrawableNames[progressBarIcon]?.let { listOfNotNull(it.first, it.second) } } ?: emptyList()
      }
      return drawableNames.filter { drawables.containsKey(it).not() }
    }

  /**
   * Guards startAnimating so that visibility changes before setup do not animate icons without
   * images.
   */
  private var isSetupDone = false

  /**
   * Gives each icon its primary image and, where one is configured, the alternate that it swaps to
   * during a cycle.
   */
  private fun setupIcons() {
    val progressBarIcons = (0 until childCount).mapNotNull { getChildAt(it) as? ProgressBarIcon }
    progressBarIcons.forEach {
      iconsToDrawableNames[it]?.let { (name, altName) ->
        it.setIconDrawable(drawables[name])
        if (altName != null) {
          it.setNextDrawable(drawables[altName])
        }
      }
    }

    isSetupDone = true

    // Restarts the loop so the new animations use the freshly assigned drawables.
    if (isShown) {
      stopAnimating()
      startAnimating()
    }
  }

  private var animations: AnimatorSet? = null
  private fun startAnimating() {
    if (isSetupDone.not()) return

    // The icon starts are spread over 240 ms; with three children they begin at 0, 80 and 160 ms,
    // after the 36 ms set delay.
    val delayBetweenIcons = 240.0 / childCount
    val initialDelay = 36L

    val iconAnimations = (0 until childCount).mapNotNull {
      val progressBarIcon = getChildAt(it) as? ProgressBarIcon
      progressBarIcon?.buildAnimations()?.apply {
        startDelay = (delayBetweenIcons * it).toLong()
      }
    }
    animations = AnimatorSet().apply {
      startDelay = initialDelay
      playTogether(iconAnimations)
      addListener(object : Animator.AnimatorListener {
        private var cancelled = false

        override fun onAnimationRepeat(animation: Animator) {
        }

        // Each cycle ends by building a fresh AnimatorSet, so the loop continues until a cancel
        // marks this listener as cancelled.
        override fun onAnimationEnd(animation: Animator) {
          // loop unless stopped
          if (!cancelled) {
            startAnimating()
          }
        }

        // AnimatorSet also calls onAnimationEnd after a cancel, so this flag keeps stopAnimating
        // from restarting the loop.
        override fun onAnimationCancel(animation: Animator) {
          cancelled = true
        }

        override fun onAnimationStart(animation: Animator) {
        }
      })
      start()
    }
  }

  /**
   * Clearing the field lets onVisibilityChanged treat the bar as not animating.
   */
  private fun stopAnimating() {
    animations?.cancel()
    animations = null
  }

  private fun waitForIconsAndSetup() {
    // Pending loads hold only a weak reference, so they do not keep a detached bar alive.
    val weakThis = WeakReference(this)

    missingDrawables.forEach {
      SupercellId.sharedServices.localAssets.getDrawable(it, DrawableLoadCallback(it, weakThis))
    }
  }

  override fun onAttachedToWindow() {
    // This is set before the loads are requested, so a callback that completes the set can run
    // setup.
    isAttached = true
    super.onAttachedToWindow()
    // Skips asset loading in layout editor previews.
    if (isInEditMode) {
      return
    }

    waitForIconsAndSetup()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    isAttached = false
    stopAnimating()
  }

  /**
   * Keeps the divider at 5/110 of the height; for example, a 220 px tall bar gets 10 px dividers.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    val height = measuredHeight
    if (height == 0) {
      return
    }

    (dividerDrawable as? ShapeDrawable)?.let {
      val dividerWidth = defaultDividerWidth * height / 110
      if (it.intrinsicWidth != dividerWidth.toInt()) {
        it.intrinsicWidth = dividerWidth.toInt()
        // Setting null first makes LinearLayoutCompat accept the same drawable again and reread
        // its new intrinsic width.
        dividerDrawable = null
        dividerDrawable = it
      }
    }

    // resize children to this layout's height
    (0 until childCount).map { getChildAt(it) }.forEach {
      if (it.layoutParams.height != height) {
        // The layout params change is posted rather than applied during the measure pass that
        // detected the mismatch.
        it.post {
          it.layoutParams = it.layoutParams.apply { this.height = height }
        }
      }
    }
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)

    val shouldBeAnimating = isShown

    // Acts only when the running state differs from isShown, which avoids stacking loops or
    // cancelling one twice.
    if ((animations != null) != shouldBeAnimating) {
      if (shouldBeAnimating) {
        startAnimating()
      } else {
        stopAnimating()
      }
    }
  }

  companion object {
    private const val defaultDividerWidth = 5f
  }
}
