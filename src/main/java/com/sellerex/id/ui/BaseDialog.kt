/*
 * Dialog base class that reports each start and stop of its window through two static-style calls.
 */
package com.sellerex.id.ui

import android.app.Activity
import android.app.Dialog
import com.sellerex.id.SupercellId

open class BaseDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    override fun onStart() {
        super.onStart()
        SupercellId.onWindowClientStart()
    }

    override fun onStop() {
        // Stop is reported before super.onStop, the reverse of start.
        SupercellId.onWindowClientStop()
        super.onStop()
    }

}
