/*
 * Builds a confirmation popup whose title, body, button labels, optional placeholder replacements
 * and destructive styling all come from the fragment's arguments bundle. Back press, a tap on the
 * root view and the cancel button all call onCancelListener and then dismissWithAnimation from
 * BaseDialogFragment. onViewCreated reads the arguments, styles and labels the views, and then
 * springs the dialog container from 80% to full size; subclasses call super first and then wire
 * the OK button.
 */
package com.sellerex.id.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

open class BaseConfirmDialogFragment : BaseDialogFragment() {

    companion object {

        const val TITLE_KEY = "titleKey"
        const val TEXT_KEY = "textKey"
        const val OK_BUTTON_KEY = "okButtonKey"
        const val CANCEL_BUTTON_KEY = "cancelButtonKey"
        const val TITLE_REPLACEMENT_STRING_KEY = "titleStringKey"
        const val TEXT_REPLACEMENT_STRING_KEY = "textStringKey"
        const val DESTRUCTIVE_KEY = "destructiveKey"
    }

    var onCancelListener: ((BaseConfirmDialogFragment) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Replaces the base dialog so that back press also notifies onCancelListener before the
        // animated dismiss, which makes it act the same as the cancel button.
        return object : Dialog(activity!!, theme) {

            override fun onBackPressed() {
                onCancelListener?.invoke(this@BaseConfirmDialogFragment)
                dismissWithAnimation()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The root view fills the popup window, so a tap that no child view consumes counts as a
        // cancel.
        view.setOnClickListener {
            onCancelListener?.invoke(this)
            dismissWithAnimation()
        }

        if (arguments?.getBoolean(DESTRUCTIVE_KEY) == true) {
            val okButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!
            ViewCompat.setBackground(okButton, ResourcesCompat.getDrawable(resources, R.drawable.button_destructive_bg, null))
            okButton.setShadowLayer(1f, 0f, resources.getInteger(R.integer.primary_button_shadowDy).toFloat(), ResourcesCompat.getColor(resources, R.color.black, null))
        }

        // The stored list must hold at least two entries: index 0 is paired with index 1 and
        // anything later is ignored; a missing list gives null here.
        val titleReplacement = arguments?.run {
            getStringArrayList(TITLE_REPLACEMENT_STRING_KEY)?.run { this[0] to this[1] }
        }

        arguments?.getString(TITLE_KEY)?.let {
            val dialogTitleTextView = requireView().findViewById<TextView>(R.id.dialogTitleTextView)!!
            // setOfNotNull gives an empty array when there is no replacement, so setTextKey then
            // gets the key with no extra pairs.
            dialogTitleTextView.setTextKey(it, *setOfNotNull(titleReplacement).toTypedArray())
        }

        val textReplacement = arguments?.run {
            // The text replacement is passed as a one-entry map, unlike the title, which is passed
            // as a vararg pair.
            getStringArrayList(TEXT_REPLACEMENT_STRING_KEY)?.run { mapOf(this[0] to this[1]) }
        }

        arguments?.getString(TEXT_KEY)?.let {
            val textView = requireView().findViewById<TextView>(R.id.dialogTextTextView)!!
            textView.setTextKey(it, textReplacement ?: emptyMap())
        }

        // Runs after setTextKey so the body is hidden (GONE, taking no space) whenever the text
        // key is null or empty, e.g. when the Builder was never given textKey.
        requireView().findViewById<TextView>(R.id.dialogTextTextView)!!.run {
            val text = arguments?.getString(TEXT_KEY)
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        arguments?.getString(OK_BUTTON_KEY)?.let {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.setTextKey(it)
        }

        arguments?.getString(CANCEL_BUTTON_KEY)?.let {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.setTextKey(it)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.setOnClickListener {
            // Disabling the button blocks repeat taps during the fade-out, so the listener fires
            // once per click sequence.
            it.isEnabled = false
            onCancelListener?.invoke(this)
            dismissWithAnimation()
        }

        val dialogContainer = requireView().findViewById<LinearLayout>(R.id.dialogContainer)!!

        dialogContainer.run {
            // Starting at 0.8 and springing to 1 with damping 0.3 gives an underdamped pop-in that
            // overshoots past full size before settling; X and Y use identical springs so the
            // scale stays uniform.
            scaleX = 0.8f
            scaleY = 0.8f

            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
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
    }
}
