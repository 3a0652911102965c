/*
 * Pairs a friend list with a flag that tells reset data from edited data.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend

internal data class IdFriendsData(val friends: List<IdFriend>, val initial: Boolean)
