/*
 * Maps every row's app account to the same exception when a whole create call fails.
 */
package com.sellerex.id.ui.invitefriends.friends

internal class CreateFailureMapper(private val list: List<FriendRow>): (Exception) -> Map<String, Exception> {

    override fun invoke(v: Exception): Map<String, Exception> {
        return list.map { it.appAccount to v }.toMap()
    }
}
