/*
 * Assigns one exception to every row's app account, marking the whole batch failed.
 */
package com.sellerex.id.ui.invitefriends.friends

internal class AddAllFailureMapper(
    private val list: List<FriendRow>
): (Exception) -> Map<String, Exception> {
    override fun invoke(v: Exception): Map<String, Exception> {
        return list.map { it.appAccount to v }.toMap()
    }

}
