/*
 * Wraps a content drawable and paints a shadow drawable behind it, with the shadow's bounds being
 * the content's bounds grown by four margins. Bounds and state changes go to the content, and the
 * content's invalidate and schedule callbacks are passed on as this drawable's own.
 * DropShadowState holds both children, so copies made from it get new instances of each, and
 * setDrawable swaps the content while keeping its bounds and callback wiring.
 */
package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.sellerex.id.util.dp

internal class DropShadowDrawable : Drawable, Drawable.Callback {

    private val state: DropShadowState

    private var marginLeft = 0
    private var marginRight = 0
    private var marginTop = 0
    private var marginBottom = 0

    internal constructor(
        drawable: Drawable, shadowDrawable: Drawable,
        marginLeft: Int, marginRight: Int,
        marginTop: Int, marginBottom: Int
    ) {
        this.marginLeft = marginLeft
        this.marginRight = marginRight
        this.marginTop = marginTop
        this.marginBottom = marginBottom
        // The state starts empty because there is no source state; both children are assigned
        // right after.
        state = DropShadowState(null, this, null)
        state.mDrawable = drawable
        state.mShadowDrawable = shadowDrawable
        // Passing null sizes the shadow from the content's current bounds without changing them.
        onBoundsChange(null)
        drawable.callback = this
    }

    /**
     * Used by DropShadowState.newDrawable; the state copies the children from the given source
     * state.
     */
    constructor(state: DropShadowState?, res: Resources?) {
        this.state = DropShadowState(state, this, res)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // do nothing
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(i: Int) {
        // do nothing
    }

    override fun draw(canvas: Canvas) {
        // Recomputed on every draw because the content's bounds can change without onBoundsChange,
        // as setDrawable does; content (0,0,100,50) with margins 6, 6, 3, 9 gives a shadow of
        // (-6,-3,106,59).
        state.mDrawable?.bounds?.let {
            state.mShadowDrawable?.bounds = Rect(
                it.left - marginLeft, it.top - marginTop,
                it.right + marginRight, it.bottom + marginBottom
            )
        }
        // The shadow is drawn first so the content paints over it.
        state.mShadowDrawable?.draw(canvas)
        state.mDrawable?.draw(canvas)
    }

    override fun getConstantState(): ConstantState? {
        // The state is shared only if the content has a constant state, and it records the current
        // configuration mask before it is handed out.
        if (state.canConstantState()) {
            state.mChangingConfigurations = changingConfigurations
            return state
        }
        return null
    }

    override fun getChangingConfigurations(): Int {
        return super.getChangingConfigurations() or state.mChangingConfigurations or
                (state.mDrawable?.changingConfigurations ?: 0) or
                (state.mShadowDrawable?.changingConfigurations ?: 0)
    }

    override fun isStateful(): Boolean {
        // Only the content takes state sets; the shadow never receives them.
        return state.mDrawable?.isStateful ?: false
    }

    override fun onStateChange(stateSet: IntArray?): Boolean {
        // A null state set reports no change.
        return stateSet?.let { state.mDrawable?.setState(it) } ?: false
    }

    override fun onBoundsChange(bounds: Rect?) {
        bounds?.let {
            state.mDrawable?.bounds = it
        }

        state.mDrawable?.bounds?.let {
            state.mShadowDrawable?.bounds = Rect(
                it.left - marginLeft, it.top - marginTop,
                it.right + marginRight, it.bottom + marginBottom
            )
        }
    }

    override fun invalidateDrawable(drawable: Drawable) {
        callback?.invalidateDrawable(this)
    }

    override fun scheduleDrawable(drawable: Drawable, runnable: Runnable, l: Long) {
        callback?.scheduleDrawable(this, runnable, l)
    }

    override fun unscheduleDrawable(drawable: Drawable, runnable: Runnable) {
        callback?.unscheduleDrawable(this, runnable)
    }

    fun setDrawable(drawable: Drawable?) {
        // Detaching the old content stops its invalidations from reaching this drawable.
        state.mDrawable?.callback = null
        val bounds = state.mDrawable?.bounds
        state.mDrawable = drawable
        // The new content takes the old content's bounds, if there was old content with bounds.
        if (bounds != null) {
            drawable?.bounds = bounds
        }
        drawable?.callback = this

        invalidateSelf()
    }

    inner class DropShadowState(
        state: DropShadowState?,
        drawable1: DropShadowDrawable?,
        resources: Resources?,
    ) : ConstantState() {

        var mChangingConfigurations = 0
        /**
         * canConstantState computes its answer once and caches it, so a later change to mDrawable
         * is not checked again.
         */
        private var mCheckedConstantState = false
        private var mCanConstantState = false
        var mDrawable: Drawable? = null
        var mShadowDrawable: Drawable? = null

        init {
            state?.let {
                val state1 = it.mDrawable?.constantState
                // The content is copied with the given resources and gets the new owner as its
                // callback; the shadow is copied without resources and without a callback.
                mDrawable = state1?.newDrawable(resources)
                mShadowDrawable = it.mShadowDrawable?.constantState?.newDrawable()
                mDrawable?.callback = drawable1
            }
        }

        fun canConstantState(): Boolean {
            if (!mCheckedConstantState) {
                mCanConstantState = mDrawable?.constantState != null
                mCheckedConstantState = true
            }
            return mCanConstantState
        }

        override fun getChangingConfigurations(): Int {
            return mChangingConfigurations
        }

        override fun newDrawable(): Drawable {
            return DropShadowDrawable(this, null)
        }
    }

    companion object {
        /**
         * An ARGB color: black with alpha 0x14, about 8% opacity.
         */
        const val DEFAULT_COLOR = 0x14000000

        fun getDEFAULT_CORNER_RADIUS(): Float = 12.dp

        fun getDEFAULT_BLUR(): Float = 8.dp

        fun getDEFAULT_D_Y(): Float = 3.dp
    }
}
