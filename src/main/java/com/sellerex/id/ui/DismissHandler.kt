/*
 * Closes the SDK through SupercellId.dismiss, whatever dialog fragment it is given.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

internal object DismissHandler : (BaseDialogFragment) -> Unit {
    override fun invoke(fragment: BaseDialogFragment) {
        SupercellId.dismiss()
    }
}
