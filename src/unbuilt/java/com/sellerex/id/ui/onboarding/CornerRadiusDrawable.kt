package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

import com.sellerex.id.R

/**
 * White background of the sticky select-all header; its corner radius is animated while the header
 * collapses.
 */
internal class CornerRadiusDrawable(context: Context) : GradientDrawable() {
    init {
        setColor(ContextCompat.getColor(context, R.color.white))
    }
}
