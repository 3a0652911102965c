/*
 * Confirmation dialog for logging out. Tapping OK notifies an optional listener, logs out, and
 * closes both the dialog and the SupercellId UI. newInstance packs the four text keys into the
 * arguments.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LogoutConfirmDialogFragment : BaseConfirmDialogFragment() {
    var onConfirmListener: ((LogoutConfirmDialogFragment) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Disabled at once, so a second tap cannot run logout again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            // The listener is called before logout() runs.
            onConfirmListener?.invoke(this)
            SupercellId.logout()
            dismissWithAnimation()
            SupercellId.dismiss()
        }
    }

    internal companion object {
        @JvmStatic
        fun newInstance(
                titleKey: String,
                textKey: String,
                okButtonKey: String,
                cancelButtonKey: String
        ): LogoutConfirmDialogFragment {
            val fragment = LogoutConfirmDialogFragment()

            // A new fragment has no arguments, so a fresh Bundle is created. Each key is stored
            // under its parameter's name.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                putString("titleKey", titleKey)
                putString("textKey", textKey)
                putString("okButtonKey", okButtonKey)
                putString("cancelButtonKey", cancelButtonKey)
            }

            return fragment
        }
    }
}
