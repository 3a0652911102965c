/*
 * Shows an error popup whose dismissal closes the SDK through DismissHandler.
 */
package com.sellerex.id.ui

private object ErrorPopupHandler : (MainActivity, Exception) -> Unit {
    override fun invoke(mainActivity: MainActivity, error: Exception) {
        mainActivity.showErrorMessagePopup(error, DismissHandler)
    }
}
