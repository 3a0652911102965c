package com.sellerex.id

private class FriendsReceiver(private val expectedToken: String?) : (List<IdFriend>) -> Unit {
    override fun invoke(friends: List<IdFriend>) {
        with(SupercellId) {
            // Checked against the social bearer, not the account token, so stale friend lists are
            // ignored.
            if (expectedToken == sharedServices.socialApi.bearer) {
                // Only friends with a Supercell ID or from this game are reported
                delegate?.friendsChanged(
                    friends.filter { friend -> friend.supercellId != null || friend.app == sharedServices.configuration.app }.toTypedArray()
                )
            }
        }
    }
}
