/*
 * Shows a failed login confirm request's error as a popup, when the fragment has a main activity.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.mainActivity

internal object LoginConfirmErrorHandler: (YoungPlayerLoginConfirmPageFragment, Exception) -> Unit {
    override fun invoke(fragment: YoungPlayerLoginConfirmPageFragment, error: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(error)
    }
}
