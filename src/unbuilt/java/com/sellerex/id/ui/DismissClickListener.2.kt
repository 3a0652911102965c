package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

/**
 * Stateless, so one shared instance serves every button.
 */
internal class DismissClickListener: View.OnClickListener {
    companion object {
        val instance = DismissClickListener()
    }

    override fun onClick(view: View?) {
        SupercellId.dismiss()
    }

}
