/*
 * Plays a full-screen reveal video over the activity while the back stack moves to a new game
 * screen, and reports progress through deferreds. onCreate opens the first playable video, adds
 * the animation view, and wires the MediaPlayer and animation-view callbacks. startTransition
 * completes when the video ends, fails to open or errors. transitionDone combines animate-in,
 * animate-out and the reveal animation, and the anchor view stays hidden from video readiness
 * until transitionDone finishes. cancel fails every deferred at once.
 */
package com.sellerex.id.ui.profile

import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.util.all
import com.sellerex.id.util.failUi
import com.sellerex.id.util.alwaysUi
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.removeFromParent
import com.sellerex.id.util.successUi
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.subscribeUiWith
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * A transition coordinator that plays the reveal video of a new game.
 */
class NewGameTransitionCoordinator(
    val mainActivity: MainActivity,
    val game: String,
    anchorView: View
) : BackStack.TransitionCoordinator {
    override val startTransition = CompletableDeferred<Unit>()
    private val animateInDone = CompletableDeferred<Unit>()
    private val animateOutDone = CompletableDeferred<Unit>()
    internal val animationDone = CompletableDeferred<Unit>()
    /**
     * onAnimateInDone and onAnimateOutDone complete the first two parts; animationDone is
     * completed by the callbacks set up in onCreate.
     */
    override val transitionDone: Deferred<*> = all(animateInDone, animateOutDone, animationDone)
    /**
     * Captured at construction, so the overlay uses the anchor's position at that moment even if
     * the anchor later moves.
     */
    private val anchorFrameOnScreen = anchorView.frameOnScreen
    /**
     * Held weakly so the transition does not keep the anchor view alive; visibility changes are
     * skipped once it is gone.
     */
    private val weakAnchorView = WeakReference(anchorView)

    override fun onCreate(newFragments: List<BaseFragment>) {
        val mediaPlayer = MediaPlayer()
        // The list is chosen by orientation; each list holds three names that are tried in order.
        val videos = if (mainActivity.resources.isLandscape)
            videosLandscape
        else
            videosPortrait

        // try the videos in order until one of them can be opened
        val opened = videos.firstOrNull { video ->
            try {
                val file = SupercellId.sharedServices.localAssets.instantVideo(video)
                    ?: throw FileNotFoundException("File $video not found")
                mediaPlayer.setDataSource(file.path)
                Log.d("NewGameTransitionCoord", "loaded $video")
                true
            } catch (e: Exception) {
                Log.e("NewGameTransitionCoord", "failed to open video", e)
                SupercellId.sharedServices.analytics.trackEvent(
                    "Warning",
                    "new_game_reveal_transition",
                    "Failed to open video $video caused by ${e.message}")
                // reset returns the player to its idle state, so the next candidate can call
                // setDataSource on it.
                mediaPlayer.reset()
                false
            }
        }

        // With no video, the transition may start and the animation counts as done at once;
        // transitionDone still waits for animate-in and animate-out.
        if (opened == null) {
            Log.e("NewGameTransitionCoord", "failed to open any video")
            SupercellId.sharedServices.analytics.trackEvent(
                "Warning",
                "new_game_reveal_transition",
                "Failed to open any video"
            )
            startTransition.complete(Unit)
            animationDone.complete(Unit)
            mediaPlayer.release()
            return
        }

        val newGameAnimationView = NewGameAnimationView(mainActivity, mediaPlayer, game)
        newGameAnimationView.idLogoFrameOnScreen = anchorFrameOnScreen

        val newProfileFragment = newFragments.filterIsInstance<GameFragment>().firstOrNull()
        // The new game screen's logo is hidden while the animation plays; it is set back to 1 when
        // the animation ends, fails or the player errors.
        newProfileFragment?.gameLogoAlpha = 0f
        // When the logo's on-screen frame becomes known, GameLogoFrameSetter passes it to the
        // animation view.
        newProfileFragment
            ?.gameLogoFrameOnScreen
            ?.successUiWith(newGameAnimationView, GameLogoFrameSetter)
        val weakProfileFragment = WeakReference(newProfileFragment)

        mediaPlayer.apply {
            setOnCompletionListener {
                Log.d("NewGameTransitionCoord", "video complete")

                newGameAnimationView.onVideoComplete()
                // The player is released before the transition starts. animationDone does not
                // complete here; it waits for the view's animationComplete.
                release()

                startTransition.complete(Unit)
            }
            setOnErrorListener { _, what, extra ->
                release()
                Log.e("NewGameTransitionCoord", "media player error $what extra $extra")
                val message = buildString {
                    // Only MEDIA_ERROR_SERVER_DIED gets its own text; every other code is reported
                    // as an unknown error.
                    val whatMessage = when { what == MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "Server died"; else -> "Unknown error" }
                    val extraMessage = when (extra) {
                        MediaPlayer.MEDIA_ERROR_IO -> "I/O"
                        MediaPlayer.MEDIA_ERROR_MALFORMED -> "malformed data"
                        MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "unsupported type"
                        MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "timed out"
                        else -> "system"
                    }
                    append("$whatMessage caused by $extraMessage when trying to playback $opened")
                }
                SupercellId.sharedServices.analytics.trackEvent(
                    "Warning",
                    "new_game_reveal_transition",
                    message
                )

                weakProfileFragment.get()?.gameLogoAlpha = 1f
                newGameAnimationView.post { newGameAnimationView.removeFromParent() }
                startTransition.complete(Unit)
                animationDone.complete(Unit)

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
        }

        // once the video is ready, hide the anchor view
        newGameAnimationView.videoReady.successUi {
            weakAnchorView.get()?.apply { visibility = View.INVISIBLE }
        }

        // once the animation is complete, restore the game logo, remove the animation view and finish the animation;
        // if it fails, do the same and also let the transition start
        newGameAnimationView.animationComplete.subscribeUiWith(this, fail = { _, _ ->
            startTransition.complete(Unit)
        }, always = { _ ->
            weakProfileFragment.get()?.gameLogoAlpha = 1f
            newGameAnimationView.post { newGameAnimationView.removeFromParent() }
            animationDone.complete(Unit)
        })

        // if the transition fails, free the mediaPlayer and remove the animation view
        transitionDone.failUi {
            mediaPlayer.release()

            weakProfileFragment.get()?.gameLogoAlpha = 1f
            newGameAnimationView.post { newGameAnimationView.removeFromParent() }
        }

        // in any case, show the anchor view again when the overall transition is done
        transitionDone.alwaysUi {
            weakAnchorView.get()?.apply { visibility = View.VISIBLE }
        }

        // Added as a full-screen overlay on top of the activity's content.
        mainActivity
            .addContentView(newGameAnimationView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.NEW_GAME)
    }

    override fun cancel() {
        // Failing all four deferreds fails transitionDone, which runs the failUi cleanup
        // registered in onCreate. Deferreds that have already completed ignore
        // completeExceptionally.
        startTransition.completeExceptionally(CancellationException())
        animateInDone.completeExceptionally(CancellationException())
        animateOutDone.completeExceptionally(CancellationException())
        animationDone.completeExceptionally(CancellationException())
    }

    override val inProgress: Boolean
        get() = transitionDone.isActive

    override fun onAnimateInDone() {
        animateInDone.complete(Unit)
    }

    override fun onAnimateOutDone() {
        animateOutDone.complete(Unit)
    }

    companion object {
        val videosPortrait = listOf(
            "video_main_level40_port.3gp",
            "video_main_level31_port.3gp",
            "video_baseline_level30_port.3gp")
        val videosLandscape = listOf(
            "video_main_level40_land.3gp",
            "video_main_level31_land.3gp",
            "video_baseline_level30_land.3gp")
    }
}
