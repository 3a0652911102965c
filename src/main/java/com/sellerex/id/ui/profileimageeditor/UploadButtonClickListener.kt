/*
 * Handles a tap on the upload button. It opens a bottom sheet with take-photo, choose-image and
 * cancel rows, or shows an error popup when the loaded profile forbids image changes. Nothing
 * happens while the profile state is not loaded. Each row gets its own listener, built with the
 * sheet (and, for the two image rows, this listener).
 */
package com.sellerex.id.ui.profileimageeditor

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.canTakePhotos
import com.sellerex.id.util.setCompoundDrawableStart

internal class UploadButtonClickListener(val fragment: ProfileImageEditorFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val profile = SupercellId.sharedServices.profile.state?.profile

        if (profile != null) {
            if (profile.allowImageChange) {
                val context = fragment.requireContext()
                val modalBottomSheet = BottomSheetDialog(context).apply {
                    setContentView(R.layout.dialog_profile_custom_image_chooser)
                }

                val take = modalBottomSheet.findViewById<TextView>(R.id.take)
                val choose = modalBottomSheet.findViewById<TextView>(R.id.choose)
                val cancel = modalBottomSheet.findViewById<TextView>(R.id.cancel)

                // On devices that cannot take photos the take row is hidden, but it still gets its
                // icon and click listener.
                take?.visibility = if (context.canTakePhotos) View.VISIBLE else View.GONE
                take?.setCompoundDrawableStart(PathDrawable.newPhotoCamera(context), null)
                take?.setOnClickListener(TakePhotoClickListener(modalBottomSheet, this))

                choose?.setCompoundDrawableStart(PathDrawable.newCollections(context), null)
                choose?.setOnClickListener(ChooseImageClickListener(modalBottomSheet, this))

                cancel?.setCompoundDrawableStart(PathDrawable.newClose(context), null)
                cancel?.setOnClickListener(CancelDialogClickListener(modalBottomSheet))

                // Set before show(), so the sheet opens in this behavior state.
                modalBottomSheet.behavior.state = 3

                modalBottomSheet.show()
            } else {
                fragment.mainActivity?.showErrorMessagePopup("profile_image_change_unavailable")
            }
        }
    }
}
