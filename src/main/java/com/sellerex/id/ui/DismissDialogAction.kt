/*
 * Dialog action that ignores its dialog and triggers the shared dismiss; being stateless, one
 * instance is shared.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

internal class DismissDialogAction : (BaseDialogFragment) -> Unit {

    companion object {
        val INSTANCE = DismissDialogAction()
    }

    override fun invoke(dialog: BaseDialogFragment) {
        SupercellId.dismiss()
    }
}
