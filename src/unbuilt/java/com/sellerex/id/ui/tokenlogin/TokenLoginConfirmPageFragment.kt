package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.f_2

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.subscribeUiWith

import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.fragment_login_confirm_page.*

import n0.a_2

/**
 * Confirm step of the token login flow. It shows either a load-game or a connect-game prompt,
 * depending on bound.
 */
class TokenLoginConfirmPageFragment : TokenLoginFlowPageFragment(), DialogDismissListener, Observer {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_confirm_page, container, false)

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step Confirm")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity?.registerDialogDismissListener(this)
        updateTitleAndSubtitleTextViews()

        // Both buttons are disabled at once so the flow cannot be started twice. They come back on
        // only in dialogDismissed.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            mainActivity?.backAction()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            loginConfirm()
        }

        loginFlowFragment?.dataChanged?.addObserver(this)
    }

    /**
     * Dismissing a dialog, such as the error popup shown by bindAccount, lets the user try again
     * or cancel.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    override fun getDefaultViewModelCreationExtras(): a_2 = f_2.a(this)

    override fun onDestroyView() {
        // Stops observing before the view is torn down, so update no longer refreshes views that
        // are gone.
        loginFlowFragment?.dataChanged?.deleteObserver(this)
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        updateTitleAndSubtitleTextViews()
    }

    private fun updateTitleAndSubtitleTextViews() {
        subtitleTextView?.visibility = if (bound) View.VISIBLE else View.GONE
        gameAccountContainer?.visibility = if (bound) View.GONE else View.VISIBLE
        infoTextView?.visibility = if (bound) View.GONE else View.VISIBLE

        if (bound) {
            illustrationImageView?.setSrcKey("login_confirm_load_game_illustration.png")
            titleTextView?.setTextKey("log_in_load_game_heading")
            subtitleTextView?.setTextKey("log_in_load_game_description")
            cancelButton?.setTextKey("log_in_load_game_btn_cancel")
            okButton?.setTextKey("log_in_load_game_btn_confirm")
        } else {
            val currentSystem = system
            // Without a connected system, the game, nickname and level fall back to the
            // configuration values.
            val game = currentSystem?.game ?: SupercellId.sharedServices.configuration.game
            val gameName = SupercellId.sharedServices.configuration.gameLocalizedNameKey
            val nickname = currentSystem?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
            val levelInfo = currentSystem?.progress

            illustrationImageView?.setSrcKey("login_confirm_connect_game_illustration.png")
            titleTextView?.setTextKey("log_in_connect_game_heading")
            systemImageView?.setSrcKey("AppIcon_$game.png")
            systemNameLabel?.setTextKey(gameName)
            systemNicknameLabel?.text = nickname
            systemNicknameLabel?.visibility = if (nickname.isNullOrBlank()) View.GONE else View.VISIBLE
            // A level is shown only with a visible nickname. Without one, or without progress, the
            // label is cleared and hidden.
            if (nickname.isNullOrBlank() || levelInfo == null) {
                // The label may still hold a text key from an earlier update, so that key is
                // dropped as well as the text.
                systemLevelLabel?.clearPendingTextKey()
                systemLevelLabel?.text = null
                systemLevelLabel?.visibility = View.GONE
            } else {
                // Progress values become 1-based string placeholders for the localized text. For
                // example, [12, 3] maps to {"1" to 12, "2" to 3}.
                systemLevelLabel?.setTextKey("player_level_info_$game", levelInfo.withIndex().map { (key, value) -> (key + 1).toString() to value }.toMap())
                systemLevelLabel?.visibility = View.VISIBLE
            }
            contactDetailLabel?.text = email
            infoTextView?.setTextKey("log_in_connect_game_label")
            cancelButton?.setTextKey("log_in_connect_game_btn_cancel")
            okButton?.setTextKey("log_in_connect_game_btn_confirm")
        }
    }

    /**
     * A Load result loads the account and closes the UI. A Bind result binds first and then
     * advances the flow.
     */
    private fun loginConfirm() {
        SupercellId.sharedServices.ingameAccountApi.tokenLoginConfirm(scidToken).subscribeUiWith(this,
                { systemConnection ->
                    when(systemConnection) {
                        is IdSystemConnection.Load -> {
                            loadAccount(systemConnection.scid)
                        }
                        is IdSystemConnection.Bind -> {
                            bindAccount(systemConnection.bindToken, systemConnection.scid)
                        }
                    }
                },
                { error ->
                    loginFlowFragment?.showError(error)
                })
    }

    private fun loadAccount(scid: String) {
        SupercellId.loadAccount(email, scid, true)
        SupercellId.dismiss()
    }

    private fun bindAccount(bindToken: String, scid: String) {
        SupercellId.bindAccount(bindToken, scid, email, true).subscribeUiWith(this,
                { loginFlowFragment?.moveToNext() },
                { error -> mainActivity?.showErrorMessagePopup(error) })
    }
}
