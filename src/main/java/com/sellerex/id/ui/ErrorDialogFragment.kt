/*
 * Shows an error dialog built from a NormalizedError passed in through newInstance. onViewCreated
 * reads the error back from arguments to fill the title, the text with at most one replacement,
 * and the button label. It then wires the button to dismiss and plays a pop-in spring animation.
 * Dismissal is reported to mainActivity.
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
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.addArgument
import com.sellerex.id.view.WidthAdjustingMultilineButton

open class ErrorDialogFragment : BaseDialogFragment() {
    companion object {
        private const val ERROR = "error"

        @JvmStatic
        fun newInstance(error: NormalizedError) = ErrorDialogFragment()
            .addArgument(ERROR, error)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_error_dialog,
        container,
        false
    )

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports the dismissal to mainActivity when it is not null.
        mainActivity?.infoDialogDismissed(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an error argument, the texts are left as the layout defines them, but the button
        // handler and animation below are still set up.
        arguments?.getParcelable<NormalizedError>(ERROR)?.let { error ->
            requireView().findViewById<TextView>(R.id.errorTitleTextView).apply { setTextKey(error.titleKey) }

            requireView().findViewById<TextView>(R.id.errorTextTextView).apply {
                // The optional replacement is spread as zero or one vararg pair.
                setTextKey(
                    error.textKey,
                    *(error.textReplacement?.let { arrayOf(it) } ?: emptyArray<Pair<String, String>>())
                )
            }

            // A null, empty or blank key such as "  " becomes null here, so the button falls back
            // to api_error_generic_btn.
            val buttonKey = if (error.buttonKey.isNullOrBlank()) {
                null
            } else {
                error.buttonKey
            }
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
                .apply { setTextKey(buttonKey ?: "api_error_generic_btn") }
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).setOnClickListener {
            // Disabled first so repeated taps cannot start the dismissal again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).isEnabled = false
            dismissWithAnimation()
        }
        val container = requireView().findViewById<LinearLayout>(R.id.errorContainer)
        // Starts at 80% size and springs to full size. The underdamped ratio of 0.3 makes it
        // overshoot before settling.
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
    }
}
