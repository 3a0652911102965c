/*
 * After a successful bind, moves the login flow to its next page; the string result is ignored.
 */
package com.sellerex.id.ui.youngplayer.login

internal object MoveToNextHandler: (YoungPlayerLoginConfirmPageFragment, String) -> Unit {
    override fun invoke(fragment: YoungPlayerLoginConfirmPageFragment, data: String) {
        fragment.loginFlowFragment?.moveToNext()
    }
}
