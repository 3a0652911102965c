/*
 * Chains a confirmed PIN into the bind step, passing the returned bind token and scid to
 * bindAccount.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.model.IdSystemConnection

internal object ConfirmSuccessHandler : (RegisterEnterPinPageFragment, IdSystemConnection.Bind) -> Unit {
    override fun invoke(fragment: RegisterEnterPinPageFragment, bind: IdSystemConnection.Bind) {
        fragment.bindAccount(bind.bindToken, bind.scid)
    }
}
