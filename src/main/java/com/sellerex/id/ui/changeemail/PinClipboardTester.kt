/*
 * Adapts the pin view's clipboard check to a function, posted as a Runnable.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.view.PinEntryView

internal class PinClipboardTester(private val pinEntryView: PinEntryView) : () -> Unit {
    override fun invoke() {
        pinEntryView.testClipboardForPin()
    }
}
