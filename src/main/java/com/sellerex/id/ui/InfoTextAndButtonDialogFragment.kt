/*
 * Shows a modal message with a title, a body and one button, whose texts come from the string keys
 * passed to newInstance. onViewCreated makes the button dismiss the dialog, springs the container
 * in from 0.8 scale, and applies the keys only when all three are non-empty. onDismiss reports the
 * closed dialog to mainActivity.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

class InfoTextAndButtonDialogFragment : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Nothing is reported when mainActivity is null.
        mainActivity?.infoDialogDismissed(this@InfoTextAndButtonDialogFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val titleKey = arguments?.getString(TITLE)
        val textKey = arguments?.getString(TEXT)
        val buttonKey = arguments?.getString(BUTTON)

        // If any key is null or empty, none of them is applied and the layout's own texts stay in
        // place.
        fun hasKeysSet() = !(titleKey.isNullOrEmpty() || textKey.isNullOrEmpty() || buttonKey.isNullOrEmpty())

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setOnClickListener {
            // The button is disabled first, so repeated taps during the exit animation cannot
            // start a second dismissal.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).isEnabled = false
            dismissWithAnimation()
        }

        requireView().findViewById<LinearLayout>(R.id.errorContainer).apply {
            scaleX = 0.8f
            scaleY = 0.8f
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                // A damping ratio of 0.3, lower than the info bubble's 0.5, gives a stronger
                // bounce from 0.8 back to 1.
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }

        if (hasKeysSet()) {
            // The !! cannot throw, because hasKeysSet has already ruled out null; the body uses
            // the bold-replacement variant, the title and button the plain one.
            requireView().findViewById<TextView>(R.id.errorTitleTextView).setTextKey(titleKey!!)
            requireView().findViewById<TextView>(R.id.errorTextTextView).setTextKeyBoldReplacements(textKey!!)
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setTextKey(buttonKey!!)
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val TEXT = "text"
        private const val BUTTON = "button"

        @JvmStatic
        fun newInstance(titleKey: String, textKey: String, buttonKey: String) =
            InfoTextAndButtonDialogFragment()
                .addArgument(TITLE, titleKey)
                .addArgument(TEXT, textKey)
                .addArgument(BUTTON, buttonKey)
    }
}
