/*
 * Shows a confirmation dialog for changing the account's current email, with that email shown in
 * gray inside the title. newInstance stores the email in the arguments, and onViewCreated reads it
 * back to build the title and wire up the buttons. The decision listener gets NEGATIVE at once
 * when No is tapped. It gets POSITIVE only after startPinAuthenticationForCurrentEmail succeeds,
 * along with that call's result. A tap on the root view that no child consumes, or a failed
 * request, closes the dialog without calling the listener.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.failUi
import com.sellerex.id.util.successUi
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ChangeEmailDialogFragment: BaseDialogFragment() {
    companion object {
        private const val CURRENT_EMAIL_KEY = "currentEmailKey"

        @JvmStatic
        fun newInstance(currentEmail: String): ChangeEmailDialogFragment {
            return ChangeEmailDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(CURRENT_EMAIL_KEY, currentEmail)
                }
            }
        }
    }

    /**
     * Arguments are the dialog, the decision, the current email, and the result of the PIN start
     * for POSITIVE (null for NEGATIVE).
     */
    private var onDecisionListener: ((BaseDialogFragment, Decision, String, String?) -> Unit)? = null

    /**
     * Sets the decision listener, replacing any earlier one; passing null stops all notifications.
     */
    fun setOnDismissListener(onDismissListener: ((BaseDialogFragment, Decision, String, String?) -> Unit)?) {
        this.onDecisionListener = onDismissListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            dismissWithAnimation()
        }

        // Without the argument this returns before the title, buttons and spring animation are set
        // up, so only the tap-to-dismiss on the root view works.
        val currentEmail = arguments?.getString(CURRENT_EMAIL_KEY) ?: return

        val title = view.findViewById<TextView>(R.id.title)
        // The key's "email address" placeholder is replaced by the formatted email, and the color
        // span covers exactly the appended text.
        title.setTextKey("account_settings_change_email_popup_title", "email address" to SpannableStringBuilder().appendText(
            EmailUtil.toLineBreakHintsFormattedEmail(currentEmail),
            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.gray40, null)),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ))

        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Email Progress Step 1", "click", "No")

            val noButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            // Disabling No also marks the choice, and the Yes success callback checks this before
            // reporting POSITIVE.
            noButton.isEnabled = false

            onDecisionListener?.invoke(this, Decision.NEGATIVE, currentEmail, null)
            dismissWithAnimation()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change Email Progress Step 1", "click", "Yes")

            val yesButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            // Keeps a second tap from starting another PIN request while one is pending.
            yesButton.isEnabled = false

            SupercellId.sharedServices.accountApi.emailChange
                .startPinAuthenticationForCurrentEmail(currentEmail)
                .successUi {
                    // No was tapped meanwhile: that decision stands.
                    if (!view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled) return@successUi
                    onDecisionListener?.invoke(
                        this,
                        Decision.POSITIVE,
                        currentEmail,
                        it
                    )
                    dismissWithAnimation()
                }.failUi {
                    // Closes without animation and without calling the listener; the error popup
                    // is shown by the main activity.
                    dismiss()
                    mainActivity?.showErrorMessagePopup(it)
                }
        }

        // Spring the shrunken dialog container back up to full size
        val dialogContainer = view.findViewById<LinearLayout>(R.id.dialog_container)
        // Starting at 0.8 gives the springs room to travel; a damping ratio of 0.3 makes them
        // overshoot past 1 and oscillate before settling. Both axes share the same settings, so
        // they stay in step.
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f
        val springP = SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1F)
        springP.spring.setDampingRatio(0.3f)
        springP.spring.setStiffness(400F)
        springP.start()
        val springQ = SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1F)
        springQ.spring.setDampingRatio(0.3f)
        springQ.spring.setStiffness(400F)
        springQ.start()
    }
}
