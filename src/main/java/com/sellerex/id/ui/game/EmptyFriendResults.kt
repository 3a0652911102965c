package com.sellerex.id.ui.game

object EmptyFriendResults : (Exception) -> Unit {
    /**
     * Failures are dropped, so the caller gets no error signal.
     */
    override fun invoke(it: Exception) {
        // errors are ignored
    }
}
