package com.sellerex.id.ui.enableaccountprotection

/**
 * On success, the returned token is stored as phoneAuthenticationToken for the confirm page.
 */
internal object PinCompletionAction : (EnableAccountProtectionEnterPhonePinPageFragment, String) -> Unit {
    override fun invoke(fragment: EnableAccountProtectionEnterPhonePinPageFragment, state: String) {
        fragment.details = fragment.details?.copy(phoneAuthenticationToken = state)
        fragment.flowFragment?.moveToNext()
    }
}
