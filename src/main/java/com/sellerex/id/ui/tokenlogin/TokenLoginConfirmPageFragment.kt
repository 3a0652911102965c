/*
 * Shows the confirm step of a token login flow and runs the confirmation call when the user
 * accepts. The view switches between a load-game layout and a connect-game layout based on the
 * inherited bound flag, and redraws whenever the parent flow's dataChanged observable notifies
 * this fragment. OK and Cancel both disable the two buttons at once, and dialogDismissed turns
 * them back on. Confirming sends the inherited scidToken, then either loads the returned account
 * and closes the UI, or binds it and moves the flow to its next page.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.util.Observable
import java.util.Observer


internal class TokenLoginConfirmPageFragment : TokenLoginFlowPageFragment(), DialogDismissListener, Observer {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_confirm_page, container, false)

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step Confirm")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so dialog dismissals only reach this
        // fragment while its view exists.
        mainActivity?.registerDialogDismissListener(this)
        updateTitleAndSubtitleTextViews()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before acting so a second tap can't start another back
            // action or confirm call; dialogDismissed is what re-enables them.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            loginConfirm()
        }

        // Every dataChanged notification from the parent flow reaches update below, which redraws
        // the texts from the current bound, system and email values.
        loginFlowFragment?.dataChanged?.addObserver(this)
    }

    /**
     * Re-enables both buttons after any dialog closes, for example an error shown after a failed
     * confirm, so the user can try again.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    override fun onDestroyView() {
        // Removed before the view is torn down so later notifications stop calling update on this
        // fragment.
        loginFlowFragment?.dataChanged?.deleteObserver(this)
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        updateTitleAndSubtitleTextViews()
    }

    private fun updateTitleAndSubtitleTextViews() {
        // The subtitle appears only in the bound layout, while the account card and info text
        // appear only in the unbound one.
        view?.findViewById<TextView>(R.id.subtitleTextView)?.visibility = if (bound) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.gameAccountContainer)?.visibility = if (bound) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.infoTextView)?.visibility = if (bound) View.GONE else View.VISIBLE

        if (bound) {
            view?.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_load_game_illustration.png")
            view?.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_load_game_heading")
            view?.findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("log_in_load_game_description")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_load_game_btn_cancel")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_load_game_btn_confirm")
        } else {
            val currentSystem = system
            // Each field falls back to the shared configuration when system is null or lacks it;
            // with no system, game, nickname and level all come from configuration or are absent.
            val game = currentSystem?.game ?: SupercellId.sharedServices.configuration.game
            val gameName = SupercellId.sharedServices.configuration.gameLocalizedNameKey
            val nickname = currentSystem?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
            val levelInfo = currentSystem?.progress

            view?.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_connect_game_illustration.png")
            view?.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_connect_game_heading")
            view?.findViewById<ImageView>(R.id.systemImageView)?.setSrcKey("AppIcon_$game.png")
            view?.findViewById<TextView>(R.id.systemNameLabel)?.setTextKey(gameName)
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.text = nickname
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (nickname.isNullOrBlank()) View.GONE else View.VISIBLE
            // The level row needs both a nickname and progress, otherwise it is hidden. Its
            // pending key and text are cleared because this method runs again on every data change
            // and an earlier run may have set them.
            if (nickname.isNullOrBlank() || levelInfo == null) {
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.clearPendingTextKey()
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.text = null
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
            } else {
                // Progress values become numbered arguments starting at 1, so progress [5, 120]
                // becomes {"1" to 5, "2" to 120} for the game-specific level string.
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.setTextKey("player_level_info_$game", levelInfo.withIndex().map { (key, value) -> (key + 1).toString() to value }.toMap())
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email
            view?.findViewById<TextView>(R.id.infoTextView)?.setTextKey("log_in_connect_game_label")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_connect_game_btn_cancel")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_connect_game_btn_confirm")
        }
    }

    private fun loginConfirm() {
        // The server answers with one of two connection kinds, and each gets its own follow-up
        // below. Errors here go to the flow fragment's showError rather than a popup.
        SupercellId.sharedServices.ingameAccountApi.tokenLoginConfirm(scidToken).subscribeUiWith(this,
                { _, systemConnection ->
                    when(systemConnection) {
                        is IdSystemConnection.Load -> {
                            loadAccount(systemConnection.scid)
                        }
                        is IdSystemConnection.Bind -> {
                            bindAccount(systemConnection.bindToken, systemConnection.scid)
                        }
                    }
                },
                { _, error ->
                    loginFlowFragment?.showError(error)
                })
    }

    private fun loadAccount(scid: String) {
        // Loading completes the flow, so the whole SupercellId UI is dismissed right after.
        SupercellId.loadAccount(email, scid, true)
        SupercellId.dismiss()
    }

    private fun bindAccount(bindToken: String, scid: String) {
        // A successful bind advances the flow instead of closing it. A bind error is shown as a
        // popup through the main activity.
        SupercellId.bindAccount(bindToken, scid, email, true).subscribeUiWith(this,
                { _, _ -> loginFlowFragment?.moveToNext() },
                { _, error -> mainActivity?.showErrorMessagePopup(error) })
    }
}
