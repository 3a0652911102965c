/*
 * After a successful bind, clears the pending registration, refreshes shared services, then calls
 * moveToNext on the fragment's register flow, when present.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.SupercellId

internal object BindSuccessHandler : (RegisterEnterPinPageFragment, String) -> Unit {
    override fun invoke(fragment: RegisterEnterPinPageFragment, scid: String) {
        SupercellId.clearPendingRegistration()
        SupercellId.updateSharedServices()
        SupercellId.sharedServices.validatedGameAccountNickname
        fragment.registerFlowFragment?.moveToNext()
    }
}
