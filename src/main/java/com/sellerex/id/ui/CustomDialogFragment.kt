/*
 * Shows a dialog whose body is a caller-supplied layout set inside a shared frame, with a title,
 * text and single button filled from text keys. newInstance chains addArgument calls to store the
 * layout id and the three keys under the companion constants. onCreateView reads the layout id
 * back to build the view tree, and onViewCreated reads the keys, wires the button and plays a
 * pop-in spring animation. onViewCreatedListener runs before the keyed texts are applied.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

class CustomDialogFragment : BaseDialogFragment() {

    companion object {
        private const val CUSTOM_VIEW = "custom_view"
        private const val TITLE = "title"
        private const val TEXT = "text"
        private const val BUTTON = "button"

        @JvmStatic
        fun newInstance(
            customViewRes: Int,
            titleKey: String,
            textKey: String,
            buttonKey: String
        ) = CustomDialogFragment()
            .addArgument(CUSTOM_VIEW, customViewRes)
            .addArgument(TITLE, titleKey)
            .addArgument(TEXT, textKey)
            .addArgument(BUTTON, buttonKey)
    }

    /**
     * Called on a button tap just before the dismiss animation starts. It is a plain property, not
     * an argument, so it must be set again on any new instance of the fragment.
     */
    var onButtonClickListener: (() -> Unit)? = null
    /**
     * Lets the caller adjust the inflated custom layout. It runs before the title, text and button
     * texts are set, so those keyed texts overwrite anything it writes to the same three views.
     */
    var onViewCreatedListener: ((fragment: CustomDialogFragment, view: View) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            val customView = it.getInt(CUSTOM_VIEW)
            return inflater.inflate(
                R.layout.fragment_custom_dialog,
                container,
                false
            ).apply {
                // Attaching is true here, so the caller's layout becomes a child of the
                // custom_view frame inside the returned tree.
                inflater.inflate(
                    customView,
                    findViewById<FrameLayout>(R.id.custom_view),
                    true
                )
            }
        }
        return null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports the dismissal to mainActivity when it is not null.
        mainActivity?.infoDialogDismissed(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onViewCreatedListener?.invoke(this, view)

        val title = arguments?.getString(TITLE)
        val text = arguments?.getString(TEXT)
        val button = arguments?.getString(BUTTON)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.button).setOnClickListener {
            // Disabling first stops a second tap from firing the listener again while the dismiss
            // animation runs.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.button).isEnabled = false
            onButtonClickListener?.invoke()
            dismissWithAnimation()
        }

        val container = requireView().findViewById<LinearLayout>(R.id.container)
        // Starts at 80% size. The springs below grow it to 100%, and a damping ratio of 0.3 lets
        // it overshoot past full size and bounce before settling.
        container.scaleX = 0.8f
        container.scaleY = 0.8f

        SpringAnimation(container, DynamicAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }

        SpringAnimation(container, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }

        // All three keys are needed. If any one is null or empty, none of the texts are set, but
        // the click handling and animation above stay in place.
        if (title.isNullOrEmpty() || text.isNullOrEmpty() || button.isNullOrEmpty()) {
            return
        }

        requireView().findViewById<TextView>(R.id.title).apply { setTextKey(title) }
        requireView().findViewById<TextView>(R.id.text).apply { setTextKeyBoldReplacements(text) }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.button)
            .apply { setTextKey(button) }
    }
}
