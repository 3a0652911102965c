/*
 * When invoked, completes the owning game fragment's logo-frame value with the captured image
 * view's on-screen frame and ignores the passed view.
 */
package com.sellerex.id.ui.game

import android.widget.ImageView
import com.sellerex.id.util.frameOnScreen

private class AfterLayoutCallback(
    private val imageView: ImageView,
    private val adapter: GameFragment.GameAdapter
) : (ImageView) -> Unit {
    override operator fun invoke(view: ImageView) {
        (adapter.fragment as GameFragment)
            .gameLogoFrameOnScreen.complete(imageView.frameOnScreen)
    }
}
