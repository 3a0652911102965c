/*
 * Callback that completes the owning GameFragment's gameLogoFrameOnScreen with the logo view's
 * on-screen frame, ignoring the ImageView it is given.
 */
package com.sellerex.id.ui.game

import android.widget.ImageView
import com.sellerex.id.util.frameOnScreen

private class LogoFrameUpdater(private val logoView: ImageView, private val adapter: GameFragment.GameAdapter) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        (adapter.fragment as GameFragment).gameLogoFrameOnScreen.complete(logoView.frameOnScreen)
    }
}
