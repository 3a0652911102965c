package com.sellerex.id.ui.register

import com.sellerex.id.ui.mainActivity

internal object RegisterErrorPopupAction : (RegisterEnterEmailPageFragment, Exception) -> Unit {
    /**
     * Nothing is shown when mainActivity is null for the fragment.
     */
    override operator fun invoke(fragment: RegisterEnterEmailPageFragment, error: Exception) {
        val mainActivity = fragment.mainActivity
        mainActivity?.showErrorMessagePopup(error)
    }
}
