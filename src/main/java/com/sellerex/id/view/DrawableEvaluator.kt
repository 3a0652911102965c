/*
 * Returns the end value only while the fraction is between 1/16 and 11/16, and the start value
 * before and after that window.
 */
package com.sellerex.id.view

import android.animation.TypeEvaluator

internal object DrawableEvaluator : TypeEvaluator<Any?> {
  override fun evaluate(fraction: Float, startValue: Any?, endValue: Any?): Any? {
    return if (fraction in ICON_FRONTEND_TRIGGER..ICON_BACKEND_TRIGGER) endValue else startValue
  }

  private const val ICON_FRONTEND_TRIGGER = (1 / 16f)
  private const val ICON_BACKEND_TRIGGER = (11 / 16f)
}
