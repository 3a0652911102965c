/*
 * Clips its children to the alpha of a mask drawable. The drawable is rendered into a bitmap at
 * the measured size, and after the children draw, that bitmap is drawn over them with DST_IN,
 * which keeps child pixels only where the mask is opaque. A copy of the drawable is kept so the
 * bitmap is rebuilt on each size change. The mask can be set directly or looked up by key.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

open class MaskedFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = false
        xfermode = null
    }
    /**
     * DST_IN scales the drawn children by the mask's alpha, so transparent mask areas erase them.
     */
    private val porterDuffXferMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    private var mask: Bitmap? = null
    private var maskDrawable: Drawable? = null

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MaskedFrameLayout, defStyleAttr, defStyleRes
        ).apply {
            try {
                getString(R.styleable.MaskedFrameLayout_maskKey)?.let {
                    setMaskKey(it)
                }
            } finally {
                recycle()
            }
        }

        // ensure we have an offscreen layer.
        setLayerType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) LAYER_TYPE_HARDWARE else LAYER_TYPE_SOFTWARE, null)
    }

    private fun makeMask(drawable: Drawable?): Bitmap? {

        // Before the first measure there is no size, so null is returned and onSizeChanged builds
        // the mask later.
        if (drawable == null || measuredWidth <= 0 || measuredHeight <= 0) {
            return null
        }
        val maskBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(maskBitmap)
        drawable.setBounds(0, 0, measuredWidth, measuredHeight)
        drawable.draw(canvas)
        return maskBitmap
    }

    private fun updateMask(bitmap: Bitmap?) {

        // The previous bitmap is recycled before being replaced, freeing its pixels; it must not
        // be drawn afterwards.
        mask?.let {
            if (it.isRecycled.not()) {
                it.recycle()
            }
        }
        mask = bitmap
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mask?.let {
            paint.xfermode = porterDuffXferMode
            canvas.drawBitmap(it, 0f, 0f, paint)
            paint.xfermode = null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            val maskBitmap = makeMask(maskDrawable)
            updateMask(maskBitmap)
        }
    }

    fun setMask(drawable: Drawable?) {

        // keep a copy of the drawable so the mask can be rebuilt on resize
        maskDrawable = drawable?.constantState?.newDrawable()
        // A drawable without a constant state yields a null copy, which removes the mask.
        val maskBitmap = makeMask(maskDrawable)
        updateMask(maskBitmap)
        invalidate()
    }

    fun setMaskKey(key: String) {
        // Held weakly so the pending lookup does not keep the view reachable; if the view is gone,
        // the result is dropped.
        val reference = WeakReference(this)
        SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
            reference.get()?.setMask(drawable)
        }
    }
}
