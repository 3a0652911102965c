/*
 * Click listener that triggers the shared dismiss call; one stateless instance can serve every
 * view.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

internal class DismissClickListener : View.OnClickListener {
    companion object {
        val INSTANCE = DismissClickListener()
    }

    override fun onClick(view: View) {
        SupercellId.dismiss()
    }

}
