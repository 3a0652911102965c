/*
 * Failure callback for the young-player login: shows the exception in the main activity's error
 * popup, skipped when there is no activity.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.mainActivity

internal object LoginErrorHandler: (YoungPlayerLoginEnterEmailPageFragment, Exception) -> Unit {
    override fun invoke(ui: YoungPlayerLoginEnterEmailPageFragment, e: Exception) {
        ui.mainActivity?.showErrorMessagePopup(e)
    }
}
