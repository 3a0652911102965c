/*
 * Reports an exception to the user as a popup through the fragment's main activity.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.ui.mainActivity

internal object ShowErrorHandler : (GamesFragment, Exception) -> Unit {

    override fun invoke(arg1: GamesFragment, arg2: Exception) {
        arg1.mainActivity?.showErrorMessagePopup(arg2)
    }

}
