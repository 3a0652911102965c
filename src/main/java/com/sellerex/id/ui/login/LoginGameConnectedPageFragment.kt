/*
 * Last login page: shows the connected game's icon, name, player nickname and level, then moves to
 * the profile state when OK is tapped. Each value comes from the flow's system when one is set and
 * otherwise from the shared configuration.
 */
package com.sellerex.id.ui.login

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

internal class LoginGameConnectedPageFragment : LoginFlowPageFragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)
  }

  override fun onTabSelected() {
    // Counted each time this tab is selected, not when the view is built.
    SupercellId.sharedServices.analytics.trackView("Log In Progress Step Game Connected")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // game picks both the icon asset key and the level text key below.
    val game = system?.game ?: SupercellId.sharedServices.configuration.game

    // Load the game's icon from remote assets.
    requireView().findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_$game.png")

    requireView().findViewById<TextView>(R.id.systemNameLabel).setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)

    val nickname = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
    requireView().findViewById<TextView>(R.id.systemNicknameLabel).apply {
      text = nickname
      visibility = if (nickname.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    requireView().findViewById<TextView>(R.id.systemLevelLabel).apply {
      val progress = system?.progress
      // The level row depends on the nickname too: with a blank nickname it stays hidden even when
      // progress exists. Pending key-based text is cleared before the text is set to null.
      if (nickname.isNullOrBlank() || progress == null) {
        clearPendingTextKey()
        text = null
        visibility = View.GONE
      } else {
        // Progress values are passed as arguments keyed "1", "2", ...
        val args = progress.withIndex().map { "${it.index + 1}" to it.value }.toMap()
        // Example: progress of two values gives arguments "1" to the first and "2" to the second
        // for key player_level_info_ plus the game.
        setTextKey("player_level_info_$game", args)
        visibility = View.VISIBLE
      }
    }

    requireView().findViewById<Button>(R.id.okButton).setOnClickListener{
      // Without an activity the tap is ignored; otherwise the button is disabled first so repeated
      // taps don't start the profile state twice.
      val mainActivity = mainActivity ?: return@setOnClickListener
      it.apply {
        isEnabled = false
      }
      SupercellId.enterProfileState(mainActivity)
    }
  }

}
