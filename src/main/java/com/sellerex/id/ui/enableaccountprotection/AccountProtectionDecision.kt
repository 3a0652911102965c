package com.sellerex.id.ui.enableaccountprotection

/**
 * The choice made in ChangeAccountProtectionDialogFragment.
 */
enum class AccountProtectionDecision {
    CANCEL,
    RESET,
    DEACTIVATE
}
