/*
 * Shows a failed PIN confirmation's exception in the main activity's error popup, when available.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.ui.mainActivity

internal object ConfirmErrorHandler : (RegisterEnterPinPageFragment, Exception) -> Unit {
    override fun invoke(fragment: RegisterEnterPinPageFragment, exception: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(exception)
    }
}
