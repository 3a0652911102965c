/*
 * Shows a failed account bind's exception in the main activity's error popup, when available.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.ui.mainActivity

internal object BindErrorHandler : (RegisterEnterPinPageFragment, Exception) -> Unit {
    override fun invoke(fragment: RegisterEnterPinPageFragment, exception: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(exception)
    }
}
