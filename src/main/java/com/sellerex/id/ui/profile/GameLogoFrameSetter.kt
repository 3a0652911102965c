/*
 * A callable that stores the game logo's on-screen frame on a new-game animation view.
 */
package com.sellerex.id.ui.profile

import android.graphics.Rect

object GameLogoFrameSetter : (NewGameAnimationView, Rect) -> Unit {

    override fun invoke(view: NewGameAnimationView, gameLogoFrameOnScreen: Rect) {
        view.gameLogoFrameOnScreen = gameLogoFrameOnScreen
    }
}
