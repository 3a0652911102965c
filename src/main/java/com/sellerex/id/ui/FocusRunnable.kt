package com.sellerex.id.ui

import android.view.ViewGroup

/**
 * Gives the page itself the focus, so no field inside it takes focus (and the keyboard) on its own.
 */
internal class FocusRunnable(private val view: ViewGroup) : Runnable {
    override fun run() {
        view.requestFocus()
    }
}
