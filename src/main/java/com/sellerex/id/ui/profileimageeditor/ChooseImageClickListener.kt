/*
 * Closes the image options sheet, then asks the fragment's custom profile image manager to let the
 * user choose an existing image.
 */
package com.sellerex.id.ui.profileimageeditor

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ChooseImageClickListener(
    private val dialog: BottomSheetDialog,
    private val uploadButtonClickListener: UploadButtonClickListener
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        uploadButtonClickListener.fragment.customProfileImageManager.chooseImage()
    }
}
