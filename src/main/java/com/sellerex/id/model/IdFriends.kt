/*
 * Groups parsed friend entries by relationship into accepted friends, sent requests and received
 * requests.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdFriends(
    val friends: List<IdFriendInfo>,
    val sentInvites: List<IdFriendInfo>,
    val receivedInvites: List<IdFriendInfo>,
    val strangers: List<IdFriendInfo>
) {
    companion object {
        fun parse(data: JSONArray): IdFriends {
            val all = IdFriendInfo.parse(data)
            val friends = all.filter { it.relationship is IdRelationshipStatus.Acquaintance.Friends }
            val sent = all.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestSent }
            val received = all.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
            // Entries with any other relationship, such as Strangers, are discarded, and strangers
            // is always empty from this parser.
            return IdFriends(friends, sent, received, emptyList())
        }
    }
}
