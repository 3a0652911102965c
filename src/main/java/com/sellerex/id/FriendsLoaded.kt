package com.sellerex.id

internal class FriendsLoaded(
    private val scidToken: String
) : (List<IdFriend>) -> Unit {
    override fun invoke(result: List<IdFriend>) {
        onFriendsLoaded(result)
    }

    private fun onFriendsLoaded(friends: List<IdFriend>) {
        // Compared against the social API bearer, not currentAccount, so a token change drops this
        // result.
        if (scidToken == SupercellId.sharedServices.socialApi.bearer) {
            // Keep friends that have a Supercell ID or belong to this app
            SupercellId.delegate?.friendsChanged(friends.filter {
                it.supercellId != null || it.app == SupercellId.sharedServices.configuration.app
            }.toTypedArray())
        }
    }
}
