/*
 * Shows the first page of the login flow: a subtitle picked from the shared configuration and two
 * buttons, one leaving the flow and one moving it forward. Either button disables both buttons
 * before it acts, so a second tap cannot run cancel and advance together.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginIntroPageFragment: LoginFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
        // The full description is shown only when a game account token is present and the login is
        // not forced. An empty token or a forced login picks the load-only text.
        subtitleTextView.setTextKey(if (SupercellId.sharedServices.configuration.gameAccountToken.isNotEmpty() && !this.forcedLogin) {
            "log_in_intro_description"
        } else {
            "log_in_intro_description_load_only"
        })

        val cancelButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
        cancelButton.setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            // The pending login is cleared before the back action runs.
            SupercellId.clearPendingLogin()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            loginFlowFragment?.moveToNext()
        }
    }

    override fun onTabSelected() {
        // This is reported when the pager selects this page, not when the view is created.
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step Intro")
    }
}
