/*
 * Adds a MainActivity helper that shows an InfoDialogFragment popup with the my-code info layout,
 * passing the given view's frameOnScreen.
 */
@file:JvmName("InviteFriendsFragmentKt")

package com.sellerex.id.ui.invitefriends

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.frameOnScreen

internal fun MainActivity.showMyCodeInfoDialogPopup(view: View) {
    // The landscape flag is read from the activity's resources on each call.
    showPopupDialog(InfoDialogFragment.newInstance(view.frameOnScreen, R.layout.my_code_info_dialog_content, resources.isMobileLandscape))
}
