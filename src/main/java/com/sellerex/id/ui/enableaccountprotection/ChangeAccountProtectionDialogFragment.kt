/*
 * Shows a modal dialog with three account-protection choices (cancel, reset, deactivate) and
 * reports the chosen one to a single registered callback. Each button logs an analytics click and
 * disables itself. It then passes the fragment and the matching decision to the callback and
 * starts the animated dismiss. A click on the root view dismisses without invoking the callback.
 * When the view is created, the dialog container springs from 80% scale up to full size.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ChangeAccountProtectionDialogFragment : BaseDialogFragment() {
    /**
     * Holds at most one callback. Each set replaces the previous one, and null leaves decisions
     * logged but unreported.
     */
    private var onDecisionListener : ((ChangeAccountProtectionDialogFragment, AccountProtectionDecision) -> Unit)? = null

    /**
     * Despite its name, this stores the decision callback that the three buttons invoke. It does
     * not hook the fragment's dismissal.
     */
    fun setOnDismissListener(onDismissListener: ((ChangeAccountProtectionDialogFragment, AccountProtectionDecision) -> Unit)?) {
        this.onDecisionListener = onDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_account_protection_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            dismissWithAnimation()
        }

        view.findViewById<TextView>(R.id.title).setTextKey("account_protection_reset_dialog_heading")
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click", "Cancel")

            // Disabling the button before the callback stops a second tap during the dismiss
            // animation from reporting the same decision twice.
            it.isEnabled = false
            onDecisionListener?.invoke(this, AccountProtectionDecision.CANCEL)
            dismissWithAnimation()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.reset_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click", "Reset")

            it.isEnabled = false
            onDecisionListener?.invoke(this, AccountProtectionDecision.RESET)
            dismissWithAnimation()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.deactivate_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click", "Deactivate")

            it.isEnabled = false
            onDecisionListener?.invoke(this, AccountProtectionDecision.DEACTIVATE)
            dismissWithAnimation()
        }

        // Spring the dialog from 80% up to full scale
        val v = view.findViewById<LinearLayout>(R.id.dialog_container)
        v.scaleX = 0.8f
        v.scaleY = 0.8f
        // A damping ratio of 0.3 is below 1, so the spring is underdamped and the scale overshoots
        // 1.0 and wobbles before settling. Both axes share identical spring settings, so they stay
        // in step.
        SpringAnimation(v, DynamicAnimation.SCALE_X, 1.0f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400.0f
            start()
        }
        SpringAnimation(v, DynamicAnimation.SCALE_Y, 1.0f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400.0f
            start()
        }
    }

    companion object {
        /**
         * Takes no arguments, so the decision callback has to be supplied afterwards through
         * setOnDismissListener.
         */
        @JvmStatic
        fun newInstance(): ChangeAccountProtectionDialogFragment {
            return ChangeAccountProtectionDialogFragment()
        }
    }
}
