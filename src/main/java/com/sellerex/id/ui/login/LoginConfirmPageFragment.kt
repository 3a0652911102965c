/*
 * Shows the confirm step of a login flow and acts on the user's choice. When the view is created,
 * and each time the tab is about to be selected, one refresh method sets the page to one of two
 * layouts based on `bound`: a load-game layout, or a connect-game layout filled from `system` with
 * configuration fallbacks. OK calls loginConfirm. Its result either loads the account and
 * dismisses the UI, or binds the account and then moves the flow to the next page. Cancel clears
 * the pending login and goes back. Both buttons are disabled on tap and re-enabled only in
 * dialogDismissed, which is why the fragment registers with the main activity in onViewCreated and
 * unregisters in onDestroyView.
 */
package com.sellerex.id.ui.login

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

internal class LoginConfirmPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the activity from calling dialogDismissed once the view is gone; that method
        // dereferences view!!, which is null after onDestroyView.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 3")
    }

    /**
     * Refreshing here, not only in onViewCreated, makes the page reflect the current bound and
     * system values each time it is shown.
     */
    override fun onTabWillBecomeSelected() {
        updateTitleAndSubtitleTextViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before either button can be tapped, because re-enabling the buttons depends
        // on dialogDismissed being called.
        mainActivity?.registerDialogDismissListener(this)

        updateTitleAndSubtitleTextViews()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled together so no second action can start while this one
            // runs; only dialogDismissed turns them back on.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingLogin()

            mainActivity?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            loginConfirm()
        }
    }

    // Internal

    private fun bindAccount(bindToken: String, scid: String) {
        // On success the login flow advances to its next page. On failure the error is shown in a
        // popup, and the buttons stay disabled until dialogDismissed runs.
        SupercellId.bindAccount(bindToken, scid, email, remember).subscribeUiWith(
            this,
            { _, _ -> loginFlowFragment?.moveToNext() },
            { _, it -> mainActivity?.showErrorMessagePopup(it) }
        )
    }

    /**
     * Unlike bindAccount, this waits for no result and has no error path here: the account load is
     * requested and the UI is dismissed right away.
     */
    private fun loadAccount(scid: String) {
        SupercellId.loadAccount(email, scid, remember)
        SupercellId.dismiss()
    }

    private fun loginConfirm() {
        // The connection type picks the next step. Load passes its scid to loadAccount, and Bind
        // passes its bind token and scid to bindAccount.
        SupercellId.sharedServices.ingameAccountApi.loginConfirm(email, pin, forcedLogin).subscribeUiWith(
            this,
            { _, connection ->
                when (connection) {
                    is IdSystemConnection.Load -> loadAccount(connection.scid)
                    is IdSystemConnection.Bind -> bindAccount(connection.bindToken, connection.scid)
                }
            },
            { _, it -> mainActivity?.showErrorMessagePopup(it) }
        )
    }

    private fun updateTitleAndSubtitleTextViews() {
        // Every lookup uses view!!, so this may only run while the view exists. The ?. calls skip
        // any id the layout lacks.
        view!!.findViewById<TextView>(R.id.subtitleTextView)?.apply {
            // A bound page shows the subtitle and hides the game account container and info text;
            // an unbound page does the reverse.
            visibility = if (bound) View.VISIBLE else View.GONE
        }

        view!!.findViewById<LinearLayout>(R.id.gameAccountContainer)?.apply {
            visibility = if (bound) View.GONE else View.VISIBLE
        }

        view!!.findViewById<TextView>(R.id.infoTextView)?.apply {
            visibility = if (bound) View.GONE else View.VISIBLE
        }

        if (bound) {
            view!!.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey(
                "login_confirm_load_game_illustration.png"
            )
            view!!.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_load_game_heading")
            view!!.findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("log_in_load_game_description")
            view!!.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_load_game_btn_cancel")
            view!!.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_load_game_btn_confirm")
        } else {
            // Falls back to the configured game when system or its game is null. The value then
            // forms both "AppIcon_<game>.png" and the level key "player_level_info_<game>".
            val game = system?.game ?: SupercellId.sharedServices.configuration.game

            view!!.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey(
                "login_confirm_connect_game_illustration.png"
            )
            view!!.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_connect_game_heading")
            view!!.findViewById<ImageView>(R.id.systemImageView)?.setSrcKey("AppIcon_${game}.png")
            view!!.findViewById<TextView>(R.id.systemNameLabel)?.setTextKey(
                SupercellId.sharedServices.configuration.gameLocalizedNameKey
            )

            // A blank username, including a blank fallback nickname, hides the nickname label and
            // also suppresses the level line below.
            val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
            view!!.findViewById<TextView>(R.id.systemNicknameLabel)?.text = username

            view!!.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (username.isBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            val progress = system?.progress
            // The level line needs a non-blank username and non-null progress, otherwise it is
            // emptied and hidden. For example, progress [12, 3400] becomes {"1" to 12, "2" to
            // 3400}.
            if (username.isBlank() || progress == null) {
                view!!.findViewById<TextView>(R.id.systemLevelLabel)?.clearPendingTextKey()
                view!!.findViewById<TextView>(R.id.systemLevelLabel)?.text = null
                view!!.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
            } else {
                // Progress values are passed as replacements keyed "1", "2", ...
                view!!.findViewById<TextView>(R.id.systemLevelLabel)?.setTextKey(
                    "player_level_info_$game",
                    progress.mapIndexed { index, value -> (index + 1).toString() to value }.toMap()
                )

                view!!.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            }

            view!!.findViewById<TextView>(R.id.contactDetailLabel)?.text = email
            view!!.findViewById<TextView>(R.id.infoTextView)?.setTextKey("log_in_connect_game_label")

            view!!.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_connect_game_btn_cancel")
            view!!.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_connect_game_btn_confirm")
        }
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Runs for any dialog dismissal the main activity reports, not just ones started by this
        // page, and makes both buttons usable again.
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
