/*
 * Singleton factory that returns a new game-connected page fragment on every invocation.
 */
package com.sellerex.id.ui.tokenlogin

internal object GameConnectedPageFactory : () -> TokenLoginGameConnectedPageFragment {
    override fun invoke() = TokenLoginGameConnectedPageFragment()
}
