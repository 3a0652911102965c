package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import com.sellerex.id.util.dp

import kotlin.math.ceil

class WidthAdjustingMultilineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var originalTextSize: Float? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var sizeMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // Unlike the button, this steps by 1 px and also keeps shrinking while the lines exceed
        // maxLines.
        if (sizeMode != View.MeasureSpec.UNSPECIFIED && lineCount > 1) {
            // Shrink the text one pixel at a time down to 10dp until it fits within
            // the max lines and every line break falls after a space.
            var s = textSize
            val minSize = 10.dp.toFloat()
            val increment = 1f
            while (s > minSize) {
                // The loop stops early only when the text is within maxLines and every break falls
                // after a space.
                if (fits()) {
                    break
                }
                s -= increment
                setTextSize(TypedValue.COMPLEX_UNIT_PX, s)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else if (originalTextSize != null && textSize != originalTextSize) {
            val shrunkSize = textSize
            originalTextSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (sizeMode != View.MeasureSpec.UNSPECIFIED && lineCount > 1 && !fits()) {
                // The full size does not fit again, so the size that fitted on one line is kept.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, shrunkSize)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }

        sizeMode = View.MeasureSpec.getMode(widthMeasureSpec)
        if (sizeMode == View.MeasureSpec.AT_MOST) {
            // Wrapped text: measure again with the width limited to the longest line.
            if (lineCount > 1) {
                val layout = layout
                if (layout != null) {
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

    /** Within maxLines, and every line break falls after a space. */
    private fun fits() = lineCount <= TextViewCompat.getMaxLines(this) && layout?.let { anyLineHasInvalidBreak(it) } != true

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // The size before the first text is kept as the full size.
        if (originalTextSize == null) {
            originalTextSize = textSize
        }
        if (originalTextSize != null && textSize != originalTextSize) {
            // Restored before the new text is set, so measuring starts from the full size.
            originalTextSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        }
        super.setText(text, type)
    }
}
