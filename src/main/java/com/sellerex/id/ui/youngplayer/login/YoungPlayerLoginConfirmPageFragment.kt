/*
 * Shows a login confirm page that either loads an already bound account or connects a game
 * account, and sends the confirmation. onViewCreated registers the page as a dialog dismiss
 * listener, fills the views through updateTitleAndSubtitleTextViews and wires both buttons;
 * onDestroyView unregisters it. OK calls loginConfirm, whose result goes to
 * ConnectionResultHandler, which calls back into loadAccount or bindAccount; a successful bind
 * goes on to MoveToNextHandler. A tap disables both buttons, and only dialogDismissed enables them
 * again.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class YoungPlayerLoginConfirmPageFragment : YoungPlayerLoginFlowPageFragment(), DialogDismissListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_confirm_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        val mainActivity = mainActivity
        // Pairs with the registration in onViewCreated; without it dialogDismissed could run after
        // the view is gone, and requireView would throw.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        // Tracked on every selection of this tab, not once per view.
        SupercellId.sharedServices.analytics
            .trackView("Young Player Log In Progress Step 3")
    }

    override fun onTabWillBecomeSelected() {
        // Runs the same update as onViewCreated, so the page is refreshed from the current fields
        // each time it is about to be shown.
        updateTitleAndSubtitleTextViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainActivity = mainActivity
        mainActivity?.registerDialogDismissListener(this)

        updateTitleAndSubtitleTextViews()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Both buttons are disabled at once so a second tap can't start another action
                // while the page goes back.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                // The pending login is cleared before going back, so leaving the page also drops
                // that login.
                SupercellId.clearPendingLogin()
                this@YoungPlayerLoginConfirmPageFragment.mainActivity?.backAction()
            }
        })

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Disabling before the request stops repeated taps from sending loginConfirm
                // twice; the buttons only come back through dialogDismissed.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                loginConfirm()
            }
        })
    }

    private fun loginConfirm() {
        // A Load or Bind result goes to ConnectionResultHandler, and a failure goes to
        // LoginConfirmErrorHandler.
        SupercellId.sharedServices.ingameAccountApi.loginConfirm(email, pin, forcedLogin)
            .subscribeUiWith(this, ConnectionResultHandler, LoginConfirmErrorHandler)
    }

    internal fun loadAccount(scid: String) {
        // The account is loaded first, then the whole SupercellId UI is dismissed.
        SupercellId.loadAccount(email, scid, remember)
        SupercellId.dismiss()
    }

    internal fun bindAccount(bindToken: String, scid: String) {
        // Success moves the flow on to its next page, and failure shows the error popup.
        SupercellId.bindAccount(bindToken, scid, email, remember)
            .subscribeUiWith(this, MoveToNextHandler, BindErrorHandler)
    }

    private fun updateTitleAndSubtitleTextViews() {
        // The update runs many times, so every view is set for both cases: bound shows the
        // subtitle and hides the game account container, and unbound does the reverse.
        requireView().findViewById<TextView>(R.id.subtitleTextView)?.visibility =
            if (bound) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.gameAccountContainer)?.visibility =
            if (bound) View.GONE else View.VISIBLE

        // Both views are hidden here; in the unbound branch InfoLabelFormatter and
        // PrivacyTextFormatter show them again, but only for non-empty text.
        requireView().findViewById<TextView>(R.id.infoTextView)?.visibility = View.GONE

        requireView().findViewById<TextView>(R.id.privacyTextView)?.visibility = View.GONE

        if (bound) {
            // Load game
            requireView().findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey(
                "login_confirm_load_game_illustration.png"
            )
            requireView().findViewById<TextView>(R.id.titleTextView)?.setTextKey(
                "young_player_log_in_load_game_heading"
            )
            requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey(
                "young_player_log_in_load_game_description"
            )
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey(
                "young_player_log_in_load_game_btn_cancel"
            )
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey(
                "young_player_log_in_load_game_btn_confirm"
            )
        } else {
            // Values from system win; the configured game is the fallback, and it also picks the
            // icon and level key names below.
            val game = system?.game ?: SupercellId.sharedServices.configuration.game

            // Connect game
            requireView().findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey(
                "login_confirm_connect_game_illustration.png"
            )
            requireView().findViewById<TextView>(R.id.titleTextView)?.setTextKey(
                "young_player_log_in_connect_game_heading"
            )

            requireView().findViewById<ImageView>(R.id.systemImageView)?.setSrcKey(
                "AppIcon_${game}.png"
            )
            requireView().findViewById<TextView>(R.id.systemNameLabel)?.setTextKey(
                SupercellId.sharedServices.configuration.gameLocalizedNameKey
            )

            // A blank nickname hides its label, and it also hides the level label below.
            val nickName =
                system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
            requireView().findViewById<TextView>(R.id.systemNicknameLabel)?.text = nickName
            requireView().findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (nickName.isBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            val progress = system?.progress
            // Level keys are 1-based: progress [12, 5] becomes {"1" to 12, "2" to 5} for
            // player_level_info_<game>.
            if (!nickName.isBlank() && progress != null) {
                val progressMap = progress.withIndex().associate { (index, level) ->
                    (index + 1).toString() to level
                }

                requireView().findViewById<TextView>(R.id.systemLevelLabel)?.setTextKey(
                    "player_level_info_${game}", progressMap
                )
                requireView().findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            } else {
                // The pending key and the text are both cleared, so an earlier level from a
                // previous update isn't left on the hidden label.
                requireView().findViewById<TextView>(R.id.systemLevelLabel)?.clearPendingTextKey()
                requireView().findViewById<TextView>(R.id.systemLevelLabel)?.text = null
                requireView().findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.contactDetailLabel)?.text = email
            requireView().findViewById<TextView>(R.id.infoTextView)?.setTextKey(
                "young_player_log_in_connect_game_label_v2", InfoLabelFormatter
            )

            // The movement method makes the URLSpan added by PrivacyLinkAppender respond to taps.
            requireView().findViewById<TextView>(R.id.privacyTextView)?.movementMethod = LinkMovementMethod.getInstance()
            requireView().findViewById<TextView>(R.id.privacyTextView)?.linksClickable = true
            requireView().findViewById<TextView>(R.id.privacyTextView)?.setTextKey(
                "young_player_log_in_connect_privacy_text", PrivacyTextFormatter
            )

            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey(
                "young_player_log_in_connect_game_btn_cancel"
            )
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey(
                "young_player_log_in_connect_game_btn_confirm_v2"
            )
        }
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dialog reported by the main activity re-enables both buttons, so the user can retry
        // or cancel after an error popup closes.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
