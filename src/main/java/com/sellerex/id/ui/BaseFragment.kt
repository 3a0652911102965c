/*
 * Runs enter and exit animations for the fragment's root view and manages a toolbar that slides
 * away as content scrolls, with a background that fades in over a scroll distance. animateIn and
 * animateOut wait on a coordinator's startTransition before animating. An enter request that
 * arrives before the view exists is stored and replayed in onViewCreated. Scroll events from
 * nestedScrollView or recyclerView feed updateToolbar, which clamps toolbarTranslationY and
 * derives the background alpha. showToolbar animates the toolbar back to fully shown through
 * ToolbarAnimatorListener, and toolbarTranslationY is saved to the instance state bundle and
 * reapplied in onViewStateRestored.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.linear
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.estimatedScrollY
import com.sellerex.id.util.successUiWith
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlin.math.roundToInt

abstract class BaseFragment : Fragment() {

    /**
     * Subclasses override this to opt in; when toolbar is null, scrollViewChanged and
     * onViewStateRestored skip all toolbar handling.
     */
    protected open val toolbar: View? = null

    /**
     * Scroll sources for the toolbar; both get listeners when set, and onViewStateRestored prefers
     * nestedScrollView's scrollY over the recyclerView estimate.
     */
    protected open val recyclerView: RecyclerView? = null
    protected open val nestedScrollView: NestedScrollView? = null

    // Completed with true once the view is laid out, and with false when the view is destroyed.
    var viewLaidOut: CompletableDeferred<Boolean> = CompletableDeferred()
        /**
         * Replaced with a fresh deferred in onDestroyView, so callers should read it again for
         * each new view instead of holding an old instance.
         */
        private set

    /**
     * Enter request made through animateIn before the view existed; onViewCreated consumes it and
     * clears it.
     */
    private var delayedEnterTransition: DelayedEnterTransition? = null

    /**
     * Last alpha applied to toolbarBackgrounds; showToolbar starts its fade from this value.
     */
    private var toolbarBackgroundAlpha = 1f
    protected open val toolbarBackgrounds: List<View> = emptyList()

    // Maps a scroll offset to a toolbar background alpha in [0, 1].
    private fun toolbarBackgroundAlpha(translationY: Float): Float {
        // Example: with a fade-in distance of 100 and a combined offset of 20, alpha is 0.2; an
        // offset of 100 or more gives 1, and a negative one gives 0.
        return (translationY / toolbarBackgroundFadeInScrollDistance).coerceIn(0f, 1f)
    }

    /**
     * The default of 1 makes the background fully opaque once the visible scroll offset reaches
     * one pixel.
     */
    protected open val toolbarBackgroundFadeInScrollDistance = 1f

    /**
     * Current toolbar offset, from 0 (fully shown) down to minus its height (hidden); both
     * updateToolbar and ToolbarAnimatorListener write it.
     */
    internal var toolbarTranslationY = 0f
    private var toolbarAnimator: ValueAnimator? = null
    private var toolbarScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Moves the toolbar by the scroll delta, bounded so it never rises by more than the current
     * scroll position or its own height. Example: height 56, scrollY 30, translation 0 and
     * dScrollY 10 give -10; dScrollY 50 would clamp to -30; dScrollY -20 from -10 clamps to 0. The
     * background alpha then uses translation plus scrollY, which is 20 in the first case.
     */
    internal fun updateToolbar(toolbar: View, scrollY: Int, dScrollY: Int) {
        // A manual scroll takes over from any running showToolbar animation.
        toolbarAnimator?.cancel()
        toolbarAnimator = null
        // Before layout the height is unknown, so the amount already hidden serves as the limit,
        // which keeps the toolbar from moving further up.
        val height = if (ViewCompat.isLaidOut(toolbar)) toolbar.height else -toolbarTranslationY.roundToInt()
        val maxHeight = min(scrollY, height)
        val nextTranslationY = toolbarTranslationY - dScrollY
        toolbarTranslationY = if (nextTranslationY >= -maxHeight && nextTranslationY <= 0) {
            nextTranslationY
        } else if (nextTranslationY < -maxHeight) {
            -maxHeight.toFloat()
        } else {
            0f
        }
        toolbar.translationY = toolbarTranslationY
        val x2 = toolbarTranslationY
        updateToolbarBackground(toolbarBackgroundAlpha(x2 + scrollY))
    }
    /**
     * Records the alpha so a later showToolbar can start from it, and applies it to every view in
     * toolbarBackgrounds.
     */
    internal fun updateToolbarBackground(alpha: Float) {
        toolbarBackgroundAlpha = alpha
        toolbarBackgrounds.forEach {
            it.alpha = alpha
        }
    }

    enum class EnterTransition {
        NONE,
        SLIDE_IN,
        FADE_IN,
        ENTER,
        PAGE_CHANGED
    }

    enum class ExitTransition {
        SLIDE_OUT,
        FADE_OUT,
        EXIT
    }

    /**
     * Enter and exit animations both wait on startTransition through successUiWith before they
     * start.
     */
    interface TransitionCoordinator {
        val startTransition: Deferred<*>
    }

    /**
     * Reported through the exit deferred when the fragment has no view at the moment the exit
     * animation would start.
     */
    class NoViewException : Exception()

    /**
     * Returns at once. The deferred completes with true when the exit animation ends,
     * exceptionally with CancellationException if the animation is cancelled, or with
     * NoViewException if the view is gone when the startTransition callback runs.
     */
    fun animateOut(
        animation: ExitTransition,
        pushOperation: Boolean,
        coordinator: TransitionCoordinator
    ): Deferred<Boolean> {
        val end = CompletableDeferred<Boolean>()

        coordinator.startTransition.successUiWith(this) { _, _ ->
            val v = view
            if (v != null) {
                animateOut(v, animation, pushOperation, end)
            } else {
                end.completeExceptionally(NoViewException())
            }
        }

        return end
    }
    /**
     * The public animateOut's deferred finishes only when result is completed here. In
     * left-to-right layout a push moves the view half its width to the left, and a pop moves it a
     * full width to the right.
     */
    protected open fun animateOut(
        view: View,
        animation: ExitTransition,
        pushOperation: Boolean,
        result: CompletableDeferred<Boolean>
    ) {
        when (animation) {
            ExitTransition.FADE_OUT -> fadeOut(view, result)
            ExitTransition.SLIDE_OUT -> {
                if (pushOperation) {
                    slideOutPush(view, result)
                } else {
                    slideOutPop(view, result)
                }
            }
            ExitTransition.EXIT -> {
            }
        }
    }

    /**
     * If the view exists, the animation is scheduled now; otherwise the request is parked for
     * onViewCreated, and a second call before then overwrites the first.
     */
    fun animateIn(
        animation: EnterTransition,
        pushOperation: Boolean,
        coordinator: TransitionCoordinator
    ) {
        val v = view
        if (v != null) {
            startAnimateIn(animation, pushOperation, coordinator.startTransition)
        } else {
            delayedEnterTransition = DelayedEnterTransition(
                animation = animation,
                pushOperation = pushOperation,
                startTransition = coordinator.startTransition
            )
        }
    }

    private fun startAnimateIn(
        transition: EnterTransition,
        pushOperation: Boolean,
        startTransition: Deferred<*>
    ) {
        // The view is read again inside the callback because it may have been destroyed while
        // waiting.
        startTransition.successUiWith(this) { _, _ ->
            view?.let {
                animateIn(it, transition, pushOperation)
            }
        }
    }
    /**
     * ENTER, NONE and PAGE_CHANGED only make the view visible, undoing the alpha of 0 set in
     * onViewCreated.
     */
    protected open fun animateIn(
        view: View,
        animation: EnterTransition,
        pushOperation: Boolean
    ) {
        when (animation) {
            EnterTransition.FADE_IN -> fadeIn(view)
            EnterTransition.SLIDE_IN -> {
                if (pushOperation) {
                    slideInPush(view)
                } else {
                    slideInPop(view)
                }
            }
            EnterTransition.ENTER,
            EnterTransition.NONE,
            EnterTransition.PAGE_CHANGED -> view.alpha = 1f
        }
    }

    private fun fadeIn(view: View) {
        // FadeInAction checks isAdded itself, because the layout callback may run after the
        // fragment is removed.
        view.afterLaidOut(FadeInAction(view, this)::fadeIn)
    }

    private fun fadeOut(view: View, end: CompletableDeferred<Boolean>) {
        // View.animate() returns the same animator for a view each time, so this call replaces any
        // listener left by an earlier animation, and the update listener is cleared below.
        val alphaAnimation = view.animate()
            .setStartDelay(0)
            .setDuration(175)
            .setInterpolator(linear)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                // On cancel, Android calls onAnimationCancel before onAnimationEnd, so the
                // deferred finishes exceptionally and the later complete(true) has no effect.
                override fun onAnimationCancel(animation: Animator) {
                    end.completeExceptionally(CancellationException())
                }

                override fun onAnimationEnd(animation: Animator) {
                    try {
                        end.complete(true)
                    } catch (e: IllegalStateException) {
                    }
                }
            })
        alphaAnimation.setUpdateListener(null)
        alphaAnimation.start()
    }

    private fun slideInPush(view: View) {
        view.afterLaidOut {
            // The layout callback can arrive after the fragment was removed, in which case the
            // animation is skipped.
            if (!isAdded) return@afterLaidOut

            // The dimmer is brought forward first and the view after it, so the view ends up above
            // the dimmer while the dimmer fades in over everything else.
            mainActivity?.let {
                val bodyDimmer = it.bodyDimmer
                if (bodyDimmer != null) {
                    bodyDimmer.visibility = View.VISIBLE
                    bodyDimmer.bringToFront()
                    bodyDimmer.alpha = 0f
                    bodyDimmer.animate()
                        .setStartDelay(0)
                        .setDuration(TRANSITION_DURATION)
                        .setInterpolator(bezierEaseInOut)
                        .alpha(1f)
                }
            }

            view.bringToFront()

            // Example: a width of 1080 in left-to-right layout starts the view at +1080, fully off
            // to the right, and slides it to 0; in right-to-left layout it starts at -1080.
            val l = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
            view.translationX = l * view.width.toFloat()
            view.alpha = 1f
            view.elevation = 0f

            val translationAnimation = view.animate()
                .setStartDelay(0)
                .setDuration(TRANSITION_DURATION)
                .setInterpolator(bezierEaseInOut)
                .translationX(0f)
            // Elevation grows from 0 to 8 with progress, so the shadow appears only while the view
            // slides in.
            translationAnimation.setUpdateListener {
                view.elevation = 8f * it.animatedFraction
            }
            translationAnimation.setListener(object : AnimatorListenerAdapter() {
                // Android calls onAnimationEnd after a cancel too, so this flag keeps a cancelled
                // slide from hiding the dimmer or resetting elevation.
                var wasCancelled = false

                override fun onAnimationCancel(animation: Animator) {
                    wasCancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!wasCancelled) {
                        mainActivity?.bodyDimmer?.visibility = View.INVISIBLE

                        view.elevation = 0f
                    }
                }
            })
            translationAnimation.start()
        }
    }

    @SuppressLint("NewApi")
    private fun slideInPop(view: View) {
        view.afterLaidOut(SlideInPopAction(view, this)::slideInPop)
    }

    private fun slideOutPush(view: View, end: CompletableDeferred<Boolean>) {
        // Example: a width of 1080 in left-to-right layout ends at -540, leaving the view half off
        // to the left; SlideInPopAction starts from the same offset when the view comes back.
        val relativeX = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1

        val translationAnimation = view.animate()
            .setStartDelay(0)
            .setDuration(TRANSITION_DURATION)
            .setInterpolator(bezierEaseInOut)
            .translationX(relativeX * -0.5f * view.width)
        // Clears any update listener left on this view's shared animator, such as the elevation
        // listener set by slideInPush.
        translationAnimation.setUpdateListener(null)
        translationAnimation.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                end.completeExceptionally(CancellationException())
            }

            override fun onAnimationEnd(animation: Animator) {
                try {
                    end.complete(true)
                } catch (e: IllegalStateException) {
                }
            }
        })
        translationAnimation.start()
    }

    private fun slideOutPop(view: View, end: CompletableDeferred<Boolean>) {
        mainActivity?.let {
            val bodyDimmer = it.bodyDimmer
            if (bodyDimmer != null) {
                bodyDimmer.visibility = View.VISIBLE
                bodyDimmer.bringToFront()
                // A hidden dimmer starts fully dark so that it can fade to 0 as the view slides
                // away.
                if (bodyDimmer.alpha == 0f) {
                    bodyDimmer.alpha = 1f
                }
                bodyDimmer.animate()
                    .setStartDelay(0)
                    .setDuration(TRANSITION_DURATION)
                    .setInterpolator(bezierEaseInOut)
                    .alpha(0f)
            }
        }

        view.bringToFront()
        // An existing elevation is kept; a flat view gets a shadow while it slides.
        if (view.elevation == 0f) {
            view.elevation = 8f
        }

        val l = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1

        val translationAnimation = view.animate()
            .setStartDelay(0)
            .setDuration(TRANSITION_DURATION)
            .setInterpolator(bezierEaseInOut)
            .translationX(l * view.width.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    end.completeExceptionally(CancellationException())
                }

                // This also runs after a cancel, so the dimmer and elevation are reset either way;
                // complete(true) then has no effect on the deferred that already failed.
                override fun onAnimationEnd(animation: Animator) {
                    mainActivity?.bodyDimmer?.visibility = View.INVISIBLE

                    view.elevation = 0f

                    try {
                        end.complete(true)
                    } catch (e: IllegalStateException) {
                    }
                }
            })
        translationAnimation.setUpdateListener(SlideOutPopUpdateListener(view))
        translationAnimation.start()
    }

    override fun onDestroyView() {
        // Releases anyone still waiting on the current view; complete has no effect if the
        // deferred already finished with true. The new deferred then waits for the next view.
        viewLaidOut.complete(false)
        viewLaidOut = CompletableDeferred()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a hidden or partly hidden toolbar is saved; when the key is missing, restoring
        // yields 0.
        if (toolbarTranslationY != 0f) {
            outState.putFloat(TOOLBAR_TRANSLATION_Y_KEY, toolbarTranslationY)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view starts invisible, so nothing shows until an enter animation, or the NONE case
        // below, sets alpha back to 1.
        view.alpha = 0f

        view.afterLaidOut {
            if (!isAdded) return@afterLaidOut

            viewLaidOut.complete(true)
        }

        val delayedEnterTransition = delayedEnterTransition
        if (delayedEnterTransition != null) {
            delayedEnterTransition.let {
                startAnimateIn(
                    it.animation,
                    it.pushOperation,
                    it.startTransition
                )
            }
        } else {
            // With no pending request, the view is shown at once.
            animateIn(view, EnterTransition.NONE, true)
        }
        this.delayedEnterTransition = null

        // Attaches the scroll listeners without animating the toolbar.
        scrollViewChanged(false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A saved bundle value wins; with no saved state, the in-memory translation is kept. The
        // alpha is then rebuilt from the translation plus the scroll position, taken from
        // nestedScrollView's scrollY, then the recyclerView estimate, then 0.
        toolbar?.let { view ->
            toolbarTranslationY = savedInstanceState?.getFloat(
                TOOLBAR_TRANSLATION_Y_KEY,
                0f
            ) ?: toolbarTranslationY
            view.translationY = toolbarTranslationY
            val scrollY = nestedScrollView?.scrollY
                ?: recyclerView?.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt())
                ?: 0
            updateToolbarBackground(toolbarBackgroundAlpha(view.translationY + scrollY))
        }
    }

    /**
     * Passing true animates the toolbar back into view after attaching listeners. The listener
     * from an earlier call is removed from recyclerView first, so repeated calls don't stack
     * listeners; setOnScrollChangeListener replaces the previous one by itself.
     */
    protected fun scrollViewChanged(animateToolbar: Boolean) {
        toolbar?.let { view ->
            val scrollView = nestedScrollView
            if (scrollView != null) {
                scrollView.setOnScrollChangeListener(
                    ScrollChangeListener(
                        view,
                        this,
                        animateToolbar
                    )
                )
                if (animateToolbar) {
                    showToolbar(view, scrollView.scrollY)
                }
            }

            val rv = recyclerView
            if (rv != null) {
                toolbarScrollListener?.let { rv.removeOnScrollListener(it) }
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // A positive dy (content scrolling up) moves the toolbar up through
                    // updateToolbar.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        updateToolbar(
                            view,
                            rv.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt()),
                            dy
                        )
                    }
                }.also { toolbarScrollListener = it })
                if (animateToolbar) {
                    showToolbar(
                        view,
                        rv.estimatedScrollY(toolbarBackgroundFadeInScrollDistance.roundToInt())
                    )
                }
            }
        }
    }
    private fun showToolbar(toolbar: View, scrollY: Int) {
        // A show animation that is already running is left alone rather than restarted.
        toolbarAnimator?.let {
            if (it.isStarted) {
                return
            }
        }
        toolbarAnimator?.cancel()
        toolbarAnimator = null

        val bgAlphaFrom = toolbarBackgroundAlpha
        val to = 0f
        // The target alpha is computed for the final translation of 0, so only the scroll offset
        // counts.
        val bgAlphaTo = toolbarBackgroundAlpha(scrollY + to)

        ValueAnimator.ofFloat(
            toolbar.translationY,
            0f
        ).apply {
            // ToolbarAnimatorListener copies each frame's value into toolbarTranslationY and
            // blends the background alpha.
            addUpdateListener(
                ToolbarAnimatorListener(
                    this,
                    this@BaseFragment,
                    toolbar,
                    bgAlphaFrom,
                    bgAlphaTo
                )
            )
            start()
        }.also {
            // Kept so that updateToolbar can cancel it when the user scrolls.
            toolbarAnimator = it
        }
    }


    open fun handleBackAction() = false

    private data class DelayedEnterTransition(
        val animation: EnterTransition,
        val pushOperation: Boolean,
        val startTransition: Deferred<*>
    )

    companion object {
        /**
         * Shared by the slide animations, the dimmer fades and SlideInPopAction.
         */
        const val TRANSITION_DURATION = 350L

        const val TOOLBAR_TRANSLATION_Y_KEY = "toolbarTranslationY"
    }
}
