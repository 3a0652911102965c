package com.sellerex.id.ui.changeemail

/**
 * Stores the returned email as the future email, then advances the flow. Null details stay null.
 */
internal object FutureEmailSaver : (ChangeEmailFutureEmailEnterPinPageFragment, String) -> Unit {
    override fun invoke(fragment: ChangeEmailFutureEmailEnterPinPageFragment, email: String) {
        fragment.changeEmailDetails = fragment.changeEmailDetails?.copy(futureEmail = email)
        fragment.changeEmailFlowFragment?.moveToNext()
    }
}
