/*
 * An image view that works as a checkable toggle, with the checked flag kept in mChecked. Clicks
 * run performClick, then toggle, then setChecked, which acts only when the value changes and hands
 * off to internalSetChecked. That method updates the check-mark drawable, the drawable state
 * (adding state_checked) and, when asked, the listener and accessibility. Saved state wraps the
 * superclass state in a Bundle, and restoring applies the flag without animation or a callback.
 * Backgrounds are wrapped with the current padding when set and unwrapped when read.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.AccessibilityDelegateCompat
import com.sellerex.id.R
import com.sellerex.id.util.setupBackgroundInnerShadow

@Suppress("LeakingThis")
class Checkbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.checkboxStyle
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var mChecked = false
    private val checkMarkDrawable = CheckMarkDrawable(context)
    private var listener: ((checked: Boolean) -> Unit)? = null

    init {
        ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
                super.onInitializeAccessibilityEvent(host, event)
                // Reads the live flag each time, so the event reports the state at the moment it
                // is sent.
                event.isChecked = isChecked
            }

            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isCheckable = true
                info.isChecked = isChecked
            }
        })

        setImageDrawable(checkMarkDrawable)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setBackgroundResource(R.color.gray95)

        // mChecked is still false here, so this syncs the drawable with the unchecked state. It
        // calls internalSetChecked directly because setChecked's equality guard would skip it, and
        // it neither animates nor notifies.
        internalSetChecked(isChecked, animate = false, notifyListener = false)

        setupBackgroundInnerShadow(0f, 1f, 1f, 0.1f, 8f)
    }

    // Unwraps the padding wrapper applied in setBackgroundDrawable
    override fun getBackground(): Drawable {
        val background = super.getBackground()
        return (background as? PaddedDrawable)?.drawable ?: background
    }

    override fun performClick(): Boolean {
        toggle()
        // Toggling before super.performClick means click listeners already see the new state.
        return super.performClick()
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

    private fun internalSetChecked(checked: Boolean, animate: Boolean, notifyListener: Boolean) {
        mChecked = checked
        checkMarkDrawable.setChecked(checked, animate)
        // Triggers onCreateDrawableState, so state_checked is added or dropped right away.
        refreshDrawableState()

        if (notifyListener) {
            listener?.invoke(checked)
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        }
    }

    override fun setChecked(checked: Boolean) {
        setChecked(checked, animate = true, notifyListener = true)
    }

    fun setChecked(checked: Boolean, animate: Boolean, notifyListener: Boolean) {
        // Setting the current value again does nothing: there is no animation, no listener call
        // and no accessibility event.
        if (mChecked != checked) {
            internalSetChecked(checked, animate, notifyListener)
        }
    }

    fun setOnCheckedChangeListener(listener: ((checked: Boolean) -> Unit)?) {
        this.listener = listener
    }

    override fun toggle() {
        setChecked(!mChecked)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = if (mChecked) {
            val states = DRAWABLE_STATE_CHECKED
            // Asks for states.size (1) extra slots so mergeDrawableStates has room for
            // state_checked.
            val drawableStates = super.onCreateDrawableState(extraSpace + states.size)
            View.mergeDrawableStates(drawableStates, states)
        } else {
            super.onCreateDrawableState(extraSpace)
        }
        return drawableState
    }

    override fun onSaveInstanceState(): Parcelable? {
        val state = super.onSaveInstanceState()
        return Bundle().apply {
            putBoolean(KEY_CHECKED, mChecked)
            putParcelable(KEY_SUPER_STATE, state)
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        // Expects the Bundle built by onSaveInstanceState, and any other Parcelable fails this
        // cast. The checked flag is applied before the superclass state.
        val savedState = parcelable as Bundle
        internalSetChecked(savedState.getBoolean(KEY_CHECKED), animate = false, notifyListener = false)
        super.onRestoreInstanceState(savedState.getParcelable(KEY_SUPER_STATE))
    }

    /**
     * Padding is read at call time and stored in the wrapper, and getBackground hands back the
     * inner drawable.
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(
            PaddedDrawable(background, paddingLeft, paddingTop, paddingRight, paddingBottom)
        )
    }

    companion object {
        private val DRAWABLE_STATE_CHECKED = intArrayOf(android.R.attr.state_checked)

        private const val KEY_SUPER_STATE = "super_state"
        private const val KEY_CHECKED = "checked"
    }
}
