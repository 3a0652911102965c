/*
 * Builds an info dialog from the tapped view's on-screen frame and the remember-me content layout,
 * then shows it through the activity's popup helper.
 */
@file:JvmName("LoginEnterEmailPageFragmentKt")

package com.sellerex.id.ui.login

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.frameOnScreen

internal fun MainActivity.showRememberMeInfoDialogPopup(view: View) {
    // The frame is read when the popup opens, so it reflects wherever the view sits on screen at
    // that moment.
    val itemFrame = view.frameOnScreen
    val infoDialogFragment = InfoDialogFragment.newInstance(itemFrame, R.layout.remember_me_info_dialog_content)
    showPopupDialog(infoDialogFragment)
}
