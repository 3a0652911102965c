/*
 * Shows either the add-friends illustration or its spacer, depending on whether the friends
 * snapshot holds sent invites.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.ImageView
import android.widget.Space
import com.sellerex.id.R
import com.sellerex.id.model.IdFriends

internal class AddFriendsVisibilityUpdater(private val containerView: View) : (IdFriends) -> Unit {

    override fun invoke(friends: IdFriends) {
        // Any sent invite hides the illustration and shows the space; zero invites reverse both,
        // so exactly one is visible.
        containerView.findViewById<ImageView>(R.id.addFriendsIllustration).visibility = if (friends.sentInvites.size > 0) View.GONE else View.VISIBLE
        containerView.findViewById<Space>(R.id.addFriendsSpace).visibility = if (friends.sentInvites.size > 0) View.VISIBLE else View.GONE
    }

}
