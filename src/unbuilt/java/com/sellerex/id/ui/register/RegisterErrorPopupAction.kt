package com.sellerex.id.ui.register

import com.sellerex.id.ui.getMainActivity

internal object RegisterErrorPopupAction : (RegisterEnterEmailPageFragment, Exception) -> Unit {
    /**
     * Nothing is shown when getMainActivity returns null for the fragment.
     */
    override operator fun invoke(fragment: RegisterEnterEmailPageFragment, error: Exception) {
        val mainActivity = getMainActivity(fragment)
        mainActivity?.showErrorMessagePopup(error)
    }
}
