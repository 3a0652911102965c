/*
 * First page of the registration flow, offering cancel and continue along with localized
 * explanatory text. Cancel clears the pending registration and goes back, while OK asks the parent
 * flow to advance; both disable the two buttons first. The subtitle fills in its expressions from
 * the game configuration. The trusted adult text is underlined, hidden when its string is empty,
 * and opens an info popup when tapped. Selecting this page's tab reports an analytics view.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.bold
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

class YoungPlayerRegisterIntroPageFragment : YoungPlayerRegisterFlowPageFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before acting, so a second tap on either one cannot start
            // another transition.
            it.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            // The pending registration is cleared before backAction runs, so it no longer exists
            // when the flow closes.
            SupercellId.clearPendingRegistration()

            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            it.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // If this page is not inside the flow fragment, nothing moves and both buttons stay
            // disabled.
            registerFlowFragment?.moveToNext()
        }

        // In the localized text, the expression "game" becomes the configured game name and any
        // other expression is inserted as its own text in bold.
        requireView().findViewById<TextView>(R.id.subtitleTextView).setTextKey("young_player_register_start_description_v2") { _, description ->
            description.replaceExpressions { expression, string ->
                when (expression) {
                    "game" -> {
                        string.append(SupercellId.sharedServices.configuration.instantGameLocalizedName)
                    }
                    else -> {
                        string.append(expression.bold())
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).apply {
            // Sets the underline on the paint, so it applies to whatever string is loaded into the
            // view afterwards.
            paint.isUnderlineText = true
        }

        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setTextKey("young_player_register_trusted_adult_info_v2") { trustedAdultInfoTextView, s ->
            trustedAdultInfoTextView.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            s
        }

        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setOnClickListener {
            // Plays the click sound before the popup, which is built from heading, description and
            // button text keys.
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            mainActivity?.showMessagePopup("trusted_adult_info_heading", "trusted_adult_info_description", "trusted_adult_info_btn")
        }
    }

    override fun onTabSelected() {
        // The view is tracked when the tab is selected rather than in onViewCreated, so tracking
        // follows page selection rather than view creation.
        SupercellId.sharedServices.analytics.trackView("Register Progress Step Start")
    }
}
