/*
 * Shows one step of a young-player login flow that confirms a connected game: onViewCreated fills
 * the game icon, the localized game name, the nickname and an optional level line from the
 * inherited system value, falling back to shared configuration. The OK button then moves the main
 * activity into the profile state, and onTabSelected records an analytics view for the step.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

internal class YoungPlayerLoginGameConnectedPageFragment : YoungPlayerLoginFlowPageFragment() {

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step Game Connected")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_young_player_login_game_connected_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reading system into a local lets the null-safe reads below use one snapshot, and each
        // field falls back to configuration when system or that field is null.
        val system = system
        val gameName = system?.game ?: SupercellId.sharedServices.configuration.game
        val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
        val progress = system?.progress

        requireView().findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_$gameName.png")
        requireView().findViewById<TextView>(R.id.systemNameLabel).setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

        requireView().findViewById<TextView>(R.id.systemNicknameLabel).text = username
        // A blank nickname hides its label.
        requireView().findViewById<TextView>(R.id.systemNicknameLabel).visibility = if (username.isBlank()) View.GONE else View.VISIBLE

        if (progress != null && !username.isBlank()) {
            // Progress values become 1-based string arguments for the level text, e.g. [5, 12]
            // gives {"1" to 5, "2" to 12}.
            val progressRawArguments = progress.mapIndexed { index, value -> Pair(index.plus(1).toString(), value) }.toMap()
            requireView().findViewById<TextView>(R.id.systemLevelLabel).setTextKey("player_level_info_$gameName", progressRawArguments)
            requireView().findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
        } else {
            // Without progress, or with a blank nickname, the level label is emptied and hidden,
            // so a level never shows without a name.
            requireView().findViewById<TextView>(R.id.systemLevelLabel).clearPendingTextKey()
            requireView().findViewById<TextView>(R.id.systemLevelLabel).text = null
            requireView().findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
        }

        requireView().findViewById<View>(R.id.okButton).setOnClickListener {
            mainActivity?.apply {
                // The button is disabled before the state change so repeat taps cannot trigger it
                // again, and nothing happens when mainActivity is null.
                it.isEnabled = false
                SupercellId.enterProfileState(this)
            }
        }
    }
}
