/*
 * A callback contract for reporting that a dialog fragment was dismissed.
 */
package com.sellerex.id.ui

interface DialogDismissListener {

    /**
     * Passes the dismissed fragment itself, so one listener can tell which dialog closed.
     */
    fun dialogDismissed(fragment: BaseDialogFragment)
}
