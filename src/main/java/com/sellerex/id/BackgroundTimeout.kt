/*
 * On a background timeout, clears the run-in-background flag before notifying the delegate, so the
 * delegate already sees it disabled.
 */
package com.sellerex.id

internal object BackgroundTimeout : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        onBackgroundTimeout(it)
    }

    private fun onBackgroundTimeout(it: Unit) {
        SupercellId._isRunInBackgroundEnabled = false
        SupercellId.delegate?.backgroundTimeout()
    }
}
