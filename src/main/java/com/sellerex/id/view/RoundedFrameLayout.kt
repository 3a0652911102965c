/*
 * Clips everything the children draw to a rounded rectangle the size of the view. onSizeChanged
 * rebuilds the path from the new width, height and cornerRadius. dispatchDraw then applies that
 * path as a clip around the children's drawing.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.innerShadowLayerType

class RoundedFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val path: Path
    private val rect: RectF
    /**
     * Read once from the cornerRadius styleable attribute. It defaults to 0, which gives square
     * corners.
     */
    private val cornerRadius: Float

    init {
        this.path = Path()
        this.rect = RectF(0f, 0f, 0f, 0f)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout, defStyleAttr, defStyleRes)

        try {
            this.cornerRadius = typedArray.getDimension(R.styleable.RoundedFrameLayout_cornerRadius, 0f)
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the dimension
            // throws.
            typedArray.recycle()
        }

        setLayerType(this.innerShadowLayerType, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Saving and restoring by count limits the clip to the children's drawing and hands the
        // canvas back unchanged.
        val state = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(state)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The rect's left and top stay 0. For example, a 200x100 view with radius 16 gets a path
        // from (0,0) to (200,100) with 16px corners.
        if (w != oldw || h != oldh) {
            // Reset is required because addRoundRect appends to whatever the path already holds.
            path.reset()

            rect.right = w.toFloat()
            rect.bottom = h.toFloat()

            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        }
    }
}
