/*
 * Shows the intro page of the young-player login flow, with a cancel button, an OK button and a
 * styled subtitle. Cancel clears the pending login through SupercellId and asks the main activity
 * to go back. OK asks the parent login flow to move to its next page. Both click handlers disable
 * both buttons before acting, so neither button can be tapped again during the transition.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class YoungPlayerLoginIntroPageFragment: YoungPlayerLoginFlowPageFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_young_player_login_intro_page, container, false)
    }

    /**
     * Logs the intro step as an analytics view whenever this page's tab is selected.
     */
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step Intro")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // Clears the pending login before going back, so the back action runs with no login
            // left pending.
            SupercellId.clearPendingLogin()
            this@YoungPlayerLoginIntroPageFragment.mainActivity?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            loginFlowFragment?.moveToNext()
        }

        // Fills the subtitle from a text key, with bold replacements applied.
        requireView().findViewById<TextView>(R.id.subtitleTextView).setTextKeyBoldReplacements("young_player_log_in_intro_description")
    }
}
