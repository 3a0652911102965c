/*
 * Describes one friend as a row keyed by scid, where rows sharing a scid are the same item and
 * name, image and nickname decide whether contents changed.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
    val scid: String,
    val name: String?,
    val image: ProfileImage,
    val relationship: IdRelationshipStatus?,
    val gameNickname: String?,
) : Row {
    override val layoutResId: Int = R.layout.fragment_donate_list_friend

    /**
     * Recomputed from scid on every read rather than stored.
     */
    val tag get() = HashTagCodeGenerator.toCode(scid)

    override fun isTheSame(other: Row): Boolean = other is FriendRow && other.scid == scid
    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) {
            return false
        }
        // Relationship is left out, so a change to it alone does not count as a content change.
        return other.name == name &&
                other.image == image &&
                other.gameNickname == gameNickname
    }
}
