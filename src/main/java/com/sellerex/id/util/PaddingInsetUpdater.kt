package com.sellerex.id.util

import android.graphics.Rect
import android.view.View

/**
 * Adds the system window insets named by the INSET_* flags to the view's own padding. Unless
 * forced, a side gets only the part of the inset that the view (or the parent with the given id)
 * reaches into.
 */
internal data class PaddingInsetUpdater(val insets: Int, val force: Boolean, val parentId: Int) : InsetUpdater() {
    private var view: View? = null
    private var padding: Rect? = null
    private var paddingTop: Int? = null

    /**
     * Null until known, so the caller falls back to the view's own padding.
     */
    fun getOriginalPaddingTop(): Int? = padding?.top ?: paddingTop

    fun setOriginalPaddingTop(paddingTop: Int) {
        val padding = padding
        if (padding == null) {
            // Not attached yet: used once the original padding is taken.
            this.paddingTop = paddingTop
            return
        }
        padding.top = paddingTop
        currentRoot?.let { onSystemWindowInsetsChanged(it.systemWindowInsets) }
    }

    override fun onViewAttachedToWindow(v: View) {
        view = v
        if (padding == null) {
            padding = Rect(v.paddingLeft, paddingTop ?: v.paddingTop, v.paddingRight, v.paddingBottom)
        }
        super.onViewAttachedToWindow(v)
    }

    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
        val view = view ?: return
        val padding = padding ?: return
        val root = currentRoot ?: return
        val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        var left = if (insets and (if (rtl) INSET_RTL_LEFT else INSET_LTR_LEFT) != 0) systemWindowInsets.left else 0
        var top = if (insets and INSET_TOP != 0) systemWindowInsets.top else 0
        var right = if (insets and (if (rtl) INSET_RTL_RIGHT else INSET_LTR_RIGHT) != 0) systemWindowInsets.right else 0
        var bottom = if (insets and INSET_BOTTOM != 0) systemWindowInsets.bottom else 0
        if (!force) {
            val frame = ((if (parentId != 0) root.findViewById<View>(parentId) else null) ?: view).frameOnScreen
            val rootFrame = root.frameOnScreen
            left = (left - (frame.left - rootFrame.left)).coerceAtLeast(0)
            top = (top - (frame.top - rootFrame.top)).coerceAtLeast(0)
            right = (right - (rootFrame.right - frame.right)).coerceAtLeast(0)
            bottom = (bottom - (rootFrame.bottom - frame.bottom)).coerceAtLeast(0)
        }
        view.setPadding(padding.left + left, padding.top + top, padding.right + right, padding.bottom + bottom)
    }
}
