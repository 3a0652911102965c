/*
 * Singleton factory that builds a new confirm page fragment each time it is invoked.
 */
package com.sellerex.id.ui.tokenlogin

internal object ConfirmPageFactory : () -> TokenLoginConfirmPageFragment {
    override fun invoke() = TokenLoginConfirmPageFragment()
}
