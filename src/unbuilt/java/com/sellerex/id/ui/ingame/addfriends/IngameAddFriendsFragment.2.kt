package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.frameOnScreen

/**
 * Hands the dialog the view's on-screen frame and whether resources report mobile landscape, both
 * read now.
 */
fun MainActivity.showMyCodeInfoDialogPopup(view: View) =
    showPopupDialog(
        InfoDialogFragment.newInstance(
            view.frameOnScreen,
            R.layout.my_code_info_dialog_content,
            resources.isMobileLandscape
        )
    )
