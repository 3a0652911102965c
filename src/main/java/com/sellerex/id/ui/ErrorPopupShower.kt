/*
 * Shows an exception in the activity's error popup and wires the popup's action to the shared
 * dismiss.
 */
package com.sellerex.id.ui

internal class ErrorPopupShower : (MainActivity, Exception) -> Unit {

    companion object {
        val INSTANCE = ErrorPopupShower()
    }

    override fun invoke(mainActivity: MainActivity, exception: Exception) {
        mainActivity.showErrorMessagePopup(exception, DismissDialogAction.INSTANCE)
    }
}
