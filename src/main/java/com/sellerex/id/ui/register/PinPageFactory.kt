/*
 * Returns a new PIN page fragment on every call.
 */
package com.sellerex.id.ui.register

internal object PinPageFactory : () -> RegisterEnterPinPageFragment {
    override fun invoke() = RegisterEnterPinPageFragment()
}
