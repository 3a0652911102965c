/*
 * A button whose text, when it wraps, shrinks in 1dp steps toward 10dp until every line break
 * follows a space. Then, under an AT_MOST width, it measures again at the widest line's width so
 * it hugs the text. originalTextSize holds the size from before any shrinking, and setText
 * restores it so each new text starts at full size.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.sellerex.id.util.dp

import kotlin.math.ceil

class WidthAdjustingMultilineButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * The first pixel size recorded; once it is set, the shrink loop's setTextSize calls do not
     * replace it.
     */
    private var originalTextSize: Float? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var sizeMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // With an UNSPECIFIED width nothing forces a wrap, so no shrinking is tried.
        if (sizeMode != View.MeasureSpec.UNSPECIFIED) {
            // While the text wraps, shrink it one dp at a time down to 10dp,
            // stopping once every line break falls after a space.
            if (lineCount > 1) {
                if (originalTextSize == null) {
                    originalTextSize = textSize
                }
                var s = textSize
                val minSize = 10.dp.toFloat()
                val increment = 1.dp.toFloat()
                // Stops at 10dp, when the text fits on one line, or when there is no layout; for
                // example, 16dp text tries 15dp down to 10dp at most.
                while (s > minSize && lineCount > 1) {
                    val layout = layout
                    if (layout == null || !anyLineHasInvalidBreak(layout)) {
                        break
                    }
                    s -= increment
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, s)
                    // Measuring again rebuilds lineCount and layout for the next check.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        }

        sizeMode = View.MeasureSpec.getMode(widthMeasureSpec)
        if (sizeMode == View.MeasureSpec.AT_MOST) {
            // Wrapped text: measure again with the width limited to the longest line.
            if (lineCount > 1) {
                val layout = layout
                if (layout != null) {
                    // For example, a widest line of 120.3px with compound paddings of 12 and 12
                    // gives an AT_MOST width of 145.
                    super.onMeasure(
                        View.MeasureSpec.makeMeasureSpec(
                            ceil(getMaxLineWidth(layout)).toInt() + compoundPaddingLeft + compoundPaddingRight,
                            View.MeasureSpec.AT_MOST
                        ),
                        heightMeasureSpec
                    )
                }
            }
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        if (originalTextSize != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize!!)
        }
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        if (originalTextSize == null) {
            originalTextSize = textSize
        }
    }

}
