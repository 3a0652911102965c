/*
 * Adds a confirm action to the base confirmation popup and a Builder that packs every setting into
 * the arguments bundle the base class reads. The title, OK and cancel keys are required by the
 * Builder; the body text, the two replacements and destructive styling are optional.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View

import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ConfirmDialogFragment : BaseConfirmDialogFragment() {

    var onConfirmListener: ((ConfirmDialogFragment) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.setOnClickListener {
            // Disabling the OK button stops a second confirm from firing while the dialog fades
            // out.
            it.isEnabled = false
            onConfirmListener?.invoke(this)
            dismissWithAnimation()
        }
    }

    class Builder(
        private val titleKey: String,
        private val okButtonKey: String,
        private val cancelButtonKey: String
    ) {

        private var titleReplacement: Pair<String, String>? = null
        private var textKey: String? = null
        private var textReplacement: Pair<String, String>? = null
        private var destructive: Boolean = false

        fun titleReplacement(titleReplacement: Pair<String, String>): Builder {
            this.titleReplacement = titleReplacement
            return this
        }

        fun textKey(textKey: String): Builder {
            this.textKey = textKey
            return this
        }

        fun textReplacement(textReplacement: Pair<String, String>): Builder {
            this.textReplacement = textReplacement
            return this
        }

        fun destructive(destructive: Boolean): Builder {
            this.destructive = destructive
            return this
        }

        /**
         * The literal bundle keys here must match the companion constants in
         * BaseConfirmDialogFragment; a mismatch leaves that setting unread. Optional values left
         * unset are stored as null, so the base class hides the body text and applies no
         * replacement.
         */
        fun build(): ConfirmDialogFragment {
            val confirmDialogFragment = ConfirmDialogFragment()

            // A freshly constructed fragment has no arguments, so a new Bundle is normally created
            // here.
            val args = confirmDialogFragment.arguments ?: Bundle()
            args.putString("titleKey", titleKey)
            args.putString("textKey", textKey)
            args.putString("okButtonKey", okButtonKey)
            args.putString("cancelButtonKey", cancelButtonKey)
            args.putStringArrayList("titleStringKey", titleReplacement?.run { arrayListOf(first, second) })
            args.putStringArrayList("textStringKey", textReplacement?.run { arrayListOf(first, second) })
            args.putBoolean("destructiveKey", destructive)

            confirmDialogFragment.arguments = args

            return confirmDialogFragment
        }
    }
}
