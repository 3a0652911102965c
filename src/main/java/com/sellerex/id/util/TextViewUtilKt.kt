/*
 * Places a drawable at a TextView's start edge, either right away or after loading it by asset
 * name. Setting the drawable is deferred through afterLaidOut. The asynchronous loader holds the
 * view only weakly, so a view that is gone by then is skipped.
 */
package com.sellerex.id.util

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.sellerex.id.SupercellId

import java.lang.ref.WeakReference

/**
 * With bounds, those bounds are applied to the drawable as given; otherwise the drawable's
 * intrinsic size is used.
 */
fun TextView.setCompoundDrawableStart(drawable: Drawable, bounds: Rect? = null) {
    if (bounds != null) {
        drawable.bounds = bounds
        afterLaidOut {
            TextViewCompat.setCompoundDrawablesRelative(this, drawable, null, null, null)
        }
    } else {
        afterLaidOut {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawable, null, null, null)
        }
    }
}

fun TextView.fetchCompoundDrawableStart(assetName: String, bounds: Rect? = null) {
    // The weak reference keeps the pending load from holding the view.
    val ref = WeakReference(this)
    SupercellId.sharedServices.localAssets.getDrawable(assetName) { drawable, _ ->
        ref.get()?.setCompoundDrawableStart(drawable, bounds)
    }
}
