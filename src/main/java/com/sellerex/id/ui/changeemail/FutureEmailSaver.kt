package com.sellerex.id.ui.changeemail

/**
 * Stores the returned token for the future email, then advances the flow. Null details stay null.
 */
internal object FutureEmailSaver : (ChangeEmailFutureEmailEnterPinPageFragment, String) -> Unit {
    override fun invoke(fragment: ChangeEmailFutureEmailEnterPinPageFragment, token: String) {
        fragment.changeEmailDetails = fragment.changeEmailDetails?.copy(futureEmailAuthenticationToken = token)
        fragment.changeEmailFlowFragment?.moveToNext()
    }
}
