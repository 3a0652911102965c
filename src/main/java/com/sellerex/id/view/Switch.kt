/*
 * A SwitchCompat with a custom thumb and an inner-shadow track that is accent green when checked
 * and gray95 otherwise, fading 250 ms between states. onMeasure uses reflection to set
 * SwitchCompat's private switch width to the measured width. If the field is missing or
 * inaccessible, it only prints the stack trace. Checked-change listeners are stored locally and
 * reached through one relay registered on the superclass in init.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.drawable.InnerShadow
import com.sellerex.id.util.dp
import com.sellerex.id.util.innerShadowLayerType

class Switch @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Force the internal switch width to the measured width
        try {
            // Reflection depends on SwitchCompat keeping a private field with exactly this name.
            val switchWidthField = SwitchCompat::class.java.getDeclaredField("mSwitchWidth")
            switchWidthField.isAccessible = true
            // measuredWidth is valid here because super.onMeasure has just run.
            switchWidthField.setInt(this, measuredWidth)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    private var listener: OnCheckedChangeListener? = null

    /**
     * Stored without calling super, so the superclass only ever holds the relay from init. Passing
     * null stops relaying.
     */
    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    init {
        val checked_track_color = ContextCompat.getColor(context, R.color.accent_green)
        val unchecked_track_color = ContextCompat.getColor(context, R.color.gray95)

        setLayerType(this.innerShadowLayerType, null)
        ViewCompat.setBackground(this, null)
        setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.switch_thumb))

        // States are matched in insertion order: the checked entry first, then the empty state
        // set, which matches everything else.
        val background = StateListDrawable()
        background.setEnterFadeDuration(250)
        background.setExitFadeDuration(250)
        background.addState(intArrayOf(android.R.attr.state_checked), InnerShadow.getDrawable(
                resources, checked_track_color, 0.dp, 1.dp, 1.dp, 0.1f, 16.dp))
        background.addState(intArrayOf(), InnerShadow.getDrawable(
                resources, unchecked_track_color, 0.dp, 1.dp, 1.dp, 0.1f, 16.dp))
        setTrackDrawable(background)

        super.setOnCheckedChangeListener { buttonView, isChecked ->
            listener?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
