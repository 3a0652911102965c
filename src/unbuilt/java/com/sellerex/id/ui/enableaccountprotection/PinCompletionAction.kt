package com.sellerex.id.ui.enableaccountprotection

/**
 * On success, the returned state replaces phoneState for the next page.
 */
internal object PinCompletionAction : (EnableAccountProtectionEnterPhonePinPageFragment, String) -> Unit {
    override fun invoke(fragment: EnableAccountProtectionEnterPhonePinPageFragment, state: String) {
        fragment.details = fragment.details?.copy(phoneState = state)
        fragment.flowFragment?.moveToNext()
    }
}
