/*
 * Shows a failed create call's exception in the hosting activity's error popup; does nothing when
 * no activity is reachable.
 */
package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.mainActivity

internal object OnCreateError: (YoungPlayerRegisterEnterEmailPageFragment, Exception) -> Unit {
    override fun invoke(fragment: YoungPlayerRegisterEnterEmailPageFragment, error: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(error)
    }
}
