/*
 * MainActivity extension hooks for touch dispatch and key-up; both accept their events and do
 * nothing.
 */
package com.sellerex.id.ui

import android.view.KeyEvent
import android.view.MotionEvent

// Intentionally empty hooks.

fun MainActivity.doDispatchTouchEvent(
    event: MotionEvent?,
) = Unit

fun MainActivity.doOnKeyUp(
    keyCode: Int,
    event: KeyEvent?,
) = Unit
