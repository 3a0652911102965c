/*
 * Shows a dialog in the email change flow whose only button records the "No Access to Current
 * Email" analytics event and closes the dialog with an animation. When the view is created, the
 * dialog container starts at 0.8 scale, and two separate spring animations, one per axis, bring it
 * to full size.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import kotlin.jvm.JvmStatic

internal class ChangeEmailContactPlayerSupportDialogFragment : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_change_email_contact_player_support_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.positive_button)
            .setOnClickListener(View.OnClickListener setOnClickListener@{
                SupercellId.sharedServices
                    .analytics.trackEvent(
                        "Change Email No Access to Current Email",
                        "click", "Okay"
                    )
                // The button is disabled before the exit animation so that taps during it cannot
                // log the event again or start a second dismissal.
                view.findViewById<Button>(R.id.positive_button).isEnabled = false
                dismissWithAnimation()
            })

        // Pop the dialog in by springing its scale from 0.8 to 1
        val dialogContainer = view.findViewById<LinearLayout>(R.id.dialog_container)
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f
        val animX = SpringAnimation(
            dialogContainer,
            DynamicAnimation.SCALE_X, 1f
        )
        val springXForce = animX.spring
        // A damping ratio of 0.3 is below 1, so the scale overshoots 1 and oscillates before it
        // settles; a stiffness of 400 sets how quickly it springs back.
        springXForce.setDampingRatio(
            0.3f
        )
        springXForce.setStiffness(400f)
        animX.start()
        // The Y spring uses the same target and parameters as X, so both axes move together and
        // the dialog keeps its proportions while it bounces.
        val animY = SpringAnimation(
            dialogContainer,
            DynamicAnimation.SCALE_Y, 1f
        )
        val springYForce = animY.spring
        springYForce.setDampingRatio(
            0.3f
        )
        springYForce.setStiffness(400f)
        animY.start()
    }

    companion object {
        /**
         * Lets Java callers call newInstance on the class directly, without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): ChangeEmailContactPlayerSupportDialogFragment {
            return ChangeEmailContactPlayerSupportDialogFragment()
        }
    }
}
