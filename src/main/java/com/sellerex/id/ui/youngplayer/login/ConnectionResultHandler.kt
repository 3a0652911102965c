/*
 * Routes the login confirm result to the fragment: Load loads the existing account by scid, and
 * Bind binds one using the bind token and scid.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.model.IdSystemConnection

internal object ConnectionResultHandler: (YoungPlayerLoginConfirmPageFragment, IdSystemConnection) -> Unit {
    override fun invoke(fragment: YoungPlayerLoginConfirmPageFragment, data: IdSystemConnection) {
        when (data) {
            is IdSystemConnection.Load -> fragment.loadAccount(data.scid)
            is IdSystemConnection.Bind -> fragment.bindAccount(data.bindToken, data.scid)
        }
    }
}
