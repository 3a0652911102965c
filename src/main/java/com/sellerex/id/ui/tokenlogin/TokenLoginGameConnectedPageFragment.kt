/*
 * Shows the final token login page with the connected game's icon, name, player nickname and
 * optional level, plus an OK button that enters the profile state. The views are filled in
 * onTabWillBecomeSelected rather than at creation, so they reflect the flow's current system each
 * time the page is about to show. Values missing from the system fall back to the app
 * configuration.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class TokenLoginGameConnectedPageFragment() : TokenLoginFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step Game Connected")
    }

    override fun onTabWillBecomeSelected() {
        // The system's game takes precedence over the configured game. The result picks both the
        // icon asset and the level text key.
        val game = (system?.game ?: SupercellId.sharedServices.configuration.game)

        requireView().findViewById<ImageView>(R.id.systemImageView).apply {
            setSrcKey("AppIcon_$game.png")
        }

        requireView().findViewById<TextView>(R.id.systemNameLabel).apply {
            setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)
        }

        // With no system, the configured nickname is used. A blank name hides the nickname label
        // and the level label too.
        val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname

        requireView().findViewById<TextView>(R.id.systemNicknameLabel).apply {
            text = username
        }

        requireView().findViewById<TextView>(R.id.systemNicknameLabel).apply {
            visibility = if (username.isBlank()) View.GONE else View.VISIBLE
        }

        val systemProgress = system?.progress
        // The level is shown only when there is a non-blank name and progress data. Otherwise the
        // pending text key and the text are cleared before hiding, so nothing from an earlier
        // selection stays in the label.
        if (username.isBlank() || systemProgress == null) {
            requireView().findViewById<TextView>(R.id.systemLevelLabel).apply {
                clearPendingTextKey()
            }
            requireView().findViewById<TextView>(R.id.systemLevelLabel).apply {
                text = null
            }
            requireView().findViewById<TextView>(R.id.systemLevelLabel).apply {
                visibility = View.GONE
            }
        } else {
            // Progress values become text-key arguments keyed by their 1-based position: a list
            // [x, y] maps to {"1": x, "2": y}.
            systemProgress.mapIndexed { i, v -> (i + 1).toString() to v }.toMap().let { progress ->
                requireView().findViewById<TextView>(R.id.systemLevelLabel).apply {
                    setTextKey("player_level_info_$game", progress)
                }
                requireView().findViewById<TextView>(R.id.systemLevelLabel).apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button is disabled only inside the activity check, so a tap with no attached
        // activity leaves it enabled. Once disabled, further taps cannot enter the profile state
        // again.
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            mainActivity?.let { mainActivity ->
                it.isEnabled = false
                SupercellId.enterProfileState(mainActivity)
            }
        }
    }
}
