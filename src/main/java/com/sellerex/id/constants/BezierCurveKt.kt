/*
 * Shared animation timing curves, each a cubic Bezier from (0,0) to (1,1) whose two control points
 * are passed as x1, y1, x2, y2.
 */
package com.sellerex.id.constants

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat

internal val bezierEaseIn: Interpolator = PathInterpolatorCompat.create(0.8f, 0f, 1f, 1f)
internal val bezierEaseInOutStrong: Interpolator = PathInterpolatorCompat.create(0.7f, 0f, 0.3f, 1f)
internal val bezierEaseInOut: Interpolator = PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f)
/**
 * Both control points at (0,1) put nearly all of the progress at the very start.
 */
internal val bezierEaseOutVeryStrong: Interpolator = PathInterpolatorCompat.create(0f, 1f, 0f, 1f)
internal val bezierEaseOutStrong: Interpolator = PathInterpolatorCompat.create(0.6f, 0.62f, 0f, 1f)
internal val bezierEaseOut: Interpolator = PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f)
/**
 * A control y above 1 pushes the output past 1 before it settles; the checkmark curve uses 1.7 for
 * a smaller overshoot.
 */
internal val bezierOvershootButton: Interpolator = PathInterpolatorCompat.create(0.6f, 3.5f, 0.55f, 1f)
internal val bezierOvershootCheckmark: Interpolator = PathInterpolatorCompat.create(0.6f, 1.7f, 0.55f, 1f)
internal val linear = LinearInterpolator()
