/*
 * Ends the new-game animation: makes the game logo fully opaque, detaches the animation view, and
 * completes the coordinator's animationDone.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.util.removeFromParent

import java.lang.ref.WeakReference

internal class AnimationDoneCompleter(
    private val weakReferenceToGameFragment: WeakReference<GameFragment?>,
    private val view: NewGameAnimationView
) : (NewGameTransitionCoordinator) -> Unit {

    override fun invoke(coordinator: NewGameTransitionCoordinator) {
        weakReferenceToGameFragment.get()?.let {
            it.gameLogoAlpha = 1f
        }
        // The removal is posted, so the view is detached on a later pass of the UI thread rather
        // than inside this callback.
        view.post {
            view.removeFromParent()
        }
        coordinator.animationDone.complete(Unit)
    }
}
