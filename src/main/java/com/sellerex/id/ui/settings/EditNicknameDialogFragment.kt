/*
 * Shows a popup for changing the player's nickname, prefilled from the fragment arguments, and
 * reports the result through onDecisionListener. Continue stays dimmed unless the trimmed text
 * differs from the current nickname and ProfileUtil reports no validation error, and a text
 * watcher updates that state on every edit. Each button disables itself, calls the listener once
 * and then dismisses with animation. Instances come from newInstance so that the current nickname
 * reaches onViewCreated through the arguments Bundle.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.isDimmed
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EditNicknameDialogFragment : BaseDialogFragment() {
    /**
     * Cancel calls this with NEGATIVE and a null nickname, and Continue calls it with POSITIVE and
     * the trimmed nickname; if it is unset, the dialog still dismisses and the decision is lost.
     */
    var onDecisionListener: ((dialogFragment: EditNicknameDialogFragment, decision: Decision, nickname: String?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Click outside frame
        view.setOnClickListener { dismissWithAnimation() }

        // The length filter is appended to any existing filters rather than replacing them, so
        // typing stops at maxLength only when that limit is known.
        ProfileUtil.profileNameMaxLength?.let { maxLength ->
            val nicknameEditText = requireView().findViewById<EditText>(R.id.nickname_edit_text)
            nicknameEditText.filters += InputFilter.LengthFilter(maxLength.toInt())
        }

        // This is null when newInstance got a null nickname; the field then starts empty and any
        // valid name counts as a change.
        val currentNickname = arguments?.getString(CURRENT_NICKNAME_KEY)
        if (currentNickname != null) {
            requireView().findViewById<EditText>(R.id.nickname_edit_text).setText(currentNickname)
            // Moves the cursor to the end of the prefilled text.
            requireView().findViewById<EditText>(R.id.nickname_edit_text).setSelection(requireView().findViewById<EditText>(R.id.nickname_edit_text).text.length)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change nickname popup", "click", "Cancel")
            // Disabling the button before notifying stops a second tap during the dismiss
            // animation from reporting twice.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).isEnabled = false
            onDecisionListener?.invoke(this, Decision.NEGATIVE, null)
            dismissWithAnimation()
        }

        // With the current nickname prefilled, the text equals currentNickname, so Continue starts
        // dimmed.
        val nameValid = requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString().let {
            it != currentNickname && ProfileUtil.validationErrorForProfileName(it) == null
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).isDimmed = !nameValid

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).setOnClickListener {
            // For example, " Bob " is compared, validated and sent as "Bob".
            val nickname = requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString().trim()

            // The Continue button is not disabled, but should act as disabled if there is no change.
            if (nickname == currentNickname) {
                return@setOnClickListener
            }

            SupercellId.sharedServices.analytics.trackEvent("Change nickname popup", "click", "Continue")

            // On a validation error the message appears in a popup, the dialog stays open and the
            // listener is not called.
            ProfileUtil.validationErrorForProfileName(nickname)?.let {
                mainActivity?.showErrorMessagePopup(it)
                return@setOnClickListener
            }

            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).isEnabled = false
            onDecisionListener?.invoke(this, Decision.POSITIVE, nickname)
            dismissWithAnimation()
        }

        requireView().findViewById<EditText>(R.id.nickname_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This trims the same way as the click handler, so text that differs from the
                // current nickname only by spaces keeps Continue dimmed.
                val nickname = s?.trim()?.toString()
                val nameValid = when {
                    nickname == null || nickname == currentNickname -> false
                    else -> ProfileUtil.validationErrorForProfileName(nickname) == null
                }
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).isDimmed = !nameValid
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val dialogContainer = requireView().findViewById<LinearLayout>(R.id.dialog_container)

        // Starts at 80% size and springs to full size; a damping ratio of 0.3 is below 1, so the
        // scale overshoots and bounces before it settles.
        dialogContainer.scaleX = 0.8f
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1.0f).apply {
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400.0f)
        }.start()
        dialogContainer.scaleY = 0.8f
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1.0f).apply {
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400.0f)
        }.start()
    }

    companion object {
        private const val CURRENT_NICKNAME_KEY = "currentNicknameKey"

        @JvmStatic
        fun newInstance(nickname: String?): EditNicknameDialogFragment {
            val fragment = EditNicknameDialogFragment()
            nickname?.let {
                val args = Bundle()
                args.putString(CURRENT_NICKNAME_KEY, it)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
