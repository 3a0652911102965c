/*
 * Handles a failed validation by passing the exception on to the fragment's error display.
 */
package com.sellerex.id.ui.tokenlogin

internal object ValidateFailureHandler : (TokenLoginFlowFragment, Exception) -> Unit {
    override fun invoke(fragment: TokenLoginFlowFragment, error: Exception) {
        fragment.showError(error)
    }
}
