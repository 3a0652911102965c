package com.sellerex.id.ui.register

import com.sellerex.id.view.PinEntryView

/**
 * Tests the clipboard for a potential pin code.
 */
internal class ClipboardPinTester(private val view: PinEntryView) {
    /**
     * A method, so onResume can post a bound reference to it.
     */
    fun testClipboard() {
        view.testClipboardForPin()
    }
}
