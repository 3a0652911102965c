/*
 * Draws its first child turned a quarter turn, 270 degrees for left-to-right layouts and 90 for
 * right-to-left. The child is measured with the width and height specs swapped, and this layout
 * takes the child's height as its width. The unrotated child is then centred and the canvas is
 * rotated around the centre, so the turned child fills the box. Children after the first are
 * neither measured nor laid out.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat

/**
 * Rotates all children of this layout by 270 or 90 degrees based on the LTR or RTL layout direction on Android.
 */
class RotatedLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

  init {
    // Clears the will-not-draw flag that a ViewGroup gets by default.
    setWillNotDraw(false)
  }

  override fun dispatchDraw(canvas: Canvas) {
    canvas.save()

    val degrees: Float
    if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
      // Right to left
      degrees = 90f
    } else {
      // Left to right
      degrees = 270f
    }

    // Rotating about the centre keeps the centred child inside this layout's bounds after turning.
    canvas.rotate(degrees, width / 2f, height / 2f)
    super.dispatchDraw(canvas)

    canvas.restore()
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val width = r - l
    val height = b - t

    val child = getChildAt(0)
    if (child != null) {
      // For a 300x40 child in a 40x300 box, this gives left -130 and top 130; rotation about (20,
      // 150) then fits it exactly.
      val centerH = (width - child.measuredWidth) / 2
      val centerV = (height - child.measuredHeight) / 2
      child.layout(centerH, centerV, centerH + child.measuredWidth, centerV + child.measuredHeight)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val child = getChildAt(0)
    if (child != null) {
      // Swap the given measureSpecs
      measureChild(child, heightMeasureSpec, widthMeasureSpec)
      setMeasuredDimension(View.resolveSize(child.measuredHeight, widthMeasureSpec),
          View.resolveSize(child.measuredWidth, heightMeasureSpec))
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
  }
}
