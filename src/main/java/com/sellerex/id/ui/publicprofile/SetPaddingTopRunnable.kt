/*
 * Wraps an assignment of a view's originalPaddingTop in a Runnable so it can run later.
 */
package com.sellerex.id.ui.publicprofile

import android.view.View
import com.sellerex.id.util.originalPaddingTop

internal class SetPaddingTopRunnable(private val view: View, private val paddingTop: Int) : Runnable {

    override fun run() {
        view.originalPaddingTop = paddingTop
    }

}
