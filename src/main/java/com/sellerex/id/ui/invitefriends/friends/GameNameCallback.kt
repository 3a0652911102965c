/*
 * Puts the game name into the toolbar title and the single sub-page tab of the ingame friends
 * screen, if the fragment is still reachable and has a view.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.view.SubPageTabLayout

import java.lang.ref.WeakReference

internal class GameNameCallback(private val reference: WeakReference<IngameFriendsFragment>) {
    fun onGameName(it: String) {
        // The weak reference and view check skip the update when the fragment was collected or its
        // view destroyed, so requireView below finds a view.
        reference.get()?.takeIf { fragment -> fragment.view != null }?.let { view ->
            view.requireView().findViewById<TextView>(R.id.toolbar_title)?.run {
                setTextKey("account_invite_friends_ingame_title", *arrayOf(Pair("game", it)))
            }

            val toolbarTabs = view.requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
            initSingleSubPageTabButton(toolbarTabs, "account_invite_friends_ingame_title", Pair("game", it))
        }
    }

}
