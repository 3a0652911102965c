/*
 * Closes the bottom sheet of image options when the cancel button is tapped, and does nothing
 * else.
 */
package com.sellerex.id.ui.profileimageeditor

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CancelDialogClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
