/*
 * Shows a two-button confirm dialog and reports which button was tapped. Setup before the clicks
 * is left to BaseConfirmDialogFragment, and after super.onViewCreated this class sets the click
 * handling of the ok and cancel buttons. Builder collects the text keys and optional replacements
 * and packs them into the fragment's arguments under literal string keys.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

class DecisionDialogFragment : BaseConfirmDialogFragment() {

    /**
     * Receives the fragment and POSITIVE or NEGATIVE, and is called before the dialog starts
     * dismissing.
     */
    var onDecisionListener: ((fragment: DecisionDialogFragment, decision: Decision) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setOnClickListener replaces any listener set earlier on this button. Each handler
        // disables only its own button, so the other one is still enabled while the dismiss
        // animation runs.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            onDecisionListener?.invoke(this, Decision.NEGATIVE)
            dismissWithAnimation()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            onDecisionListener?.invoke(this, Decision.POSITIVE)
            dismissWithAnimation()
        }
    }

    /**
     * Title, ok and cancel keys are required. The text key and both replacements are optional and
     * stay null unless their setters are called.
     */
    class Builder(private val titleKey: String,
                  private val okButtonKey: String,
                  private val cancelButtonKey: String) {

        private var titleReplacement: Pair<String, String>? = null
        private var textKey: String? = null
        private var textReplacement: Pair<String, String>? = null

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

        fun build(): DecisionDialogFragment {
            val fragment = DecisionDialogFragment()
            // A freshly built fragment normally has no arguments yet, so a new Bundle is used.
            val args = fragment.arguments ?: Bundle()
            args.putString("titleKey", titleKey)
            // Stored even when null, so a dialog built without textKey yields null for this entry.
            args.putString("textKey", textKey)
            args.putString("okButtonKey", okButtonKey)
            args.putString("cancelButtonKey", cancelButtonKey)
            // Each replacement pair becomes a two-item list in order; for example, Pair("count",
            // "3") becomes [count, 3]. With no replacement, the entry is null.
            args.putStringArrayList(
                "titleStringKey",
                titleReplacement?.let { arrayListOf(it.first, it.second) }
            )
            args.putStringArrayList(
                "textStringKey",
                textReplacement?.let { arrayListOf(it.first, it.second) }
            )
            fragment.arguments = args
            return fragment
        }
    }
}
