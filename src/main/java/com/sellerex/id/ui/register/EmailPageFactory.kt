/*
 * Returns a new email page fragment on every call.
 */
package com.sellerex.id.ui.register

internal object EmailPageFactory : () -> RegisterEnterEmailPageFragment {
    override fun invoke() = RegisterEnterEmailPageFragment()
}
