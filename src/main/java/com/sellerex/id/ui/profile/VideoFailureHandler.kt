/*
 * Cleans up after a failed new-game video: it releases the player, makes the game logo fully
 * opaque again and posts removal of the animation view.
 */
package com.sellerex.id.ui.profile

import android.media.MediaPlayer

import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.util.removeFromParent

import java.lang.ref.WeakReference

internal class VideoFailureHandler(
    private val player: MediaPlayer,
    private val weakReferenceToGameFragment: WeakReference<GameFragment?>,
    private val view: NewGameAnimationView
) : (Exception) -> Unit {

    override fun invoke(exception: Exception) {
        player.release()
        // Does nothing once the fragment is gone.
        weakReferenceToGameFragment.get()?.let {
            it.gameLogoAlpha = 1f
        }
        view.post {
            view.removeFromParent()
        }
    }
}
