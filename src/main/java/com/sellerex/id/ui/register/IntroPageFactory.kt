/*
 * Returns a new intro page fragment on every call.
 */
package com.sellerex.id.ui.register

internal object IntroPageFactory : () -> RegisterIntroPageFragment {
    override fun invoke() = RegisterIntroPageFragment()
}
