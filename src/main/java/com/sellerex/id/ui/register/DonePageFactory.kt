/*
 * Returns a new done page fragment on every call.
 */
package com.sellerex.id.ui.register

internal object DonePageFactory : () -> RegisterDonePageFragment {
    override fun invoke() = RegisterDonePageFragment()
}
