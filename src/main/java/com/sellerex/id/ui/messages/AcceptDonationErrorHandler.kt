/*
 * Reports an exception to the user by calling showErrorMessagePopup on the fragment's
 * mainActivity, and can be used anywhere a (fragment, exception) callback is expected.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.ui.mainActivity

internal class AcceptDonationErrorHandler : (MessagesTabFriendsFragment, Exception) -> Unit {

    override fun invoke(fragment: MessagesTabFriendsFragment, exception: Exception) {
        fragment.showFailure(exception)
    }

    private fun MessagesTabFriendsFragment.showFailure(exception: Exception) {
        val activity = mainActivity
        // When mainActivity is null, nothing is shown.
        activity?.showErrorMessagePopup(exception)
    }

    companion object {
        val instance = AcceptDonationErrorHandler()
    }

}
