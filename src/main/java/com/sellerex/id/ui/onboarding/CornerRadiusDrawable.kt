package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.sellerex.id.R

/**
 * White background of the sticky select-all header, whose corner radius follows the scroll.
 */
internal class CornerRadiusDrawable(context: Context) : GradientDrawable() {
    init {
        setColor(ContextCompat.getColor(context, R.color.white))
    }
}
