/*
 * Runs cross-fade navigation transitions for fragments by setting the alpha of the views in
 * transitionViews, while ids in sharedElements stay fully opaque on non-pop transitions.
 * animateInNavigation and animateOutNavigation store the shared ids before handing off to the base
 * class, and the entering side also stores a deferred. The view-based animateIn and animateOut
 * overrides then cancel any running animator, pick a transition and start a fade. Each fade's
 * ValueAnimator listener calls onTransition on every frame and completes or cancels the deferred
 * when it ends. The back and close buttons are wired to back and dismiss actions.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.os.Bundle
import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.constants.linear
import com.sellerex.id.util.afterLaidOut
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

abstract class NavigationBaseFragment : BaseFragment() {
    /**
     * Last alpha passed to onTransition, starting at 0. Fades begin from this value, so an
     * interrupted fade picks up where it stopped instead of jumping.
     */
    private var currentAlpha = 0f
    /**
     * Views whose alpha each transition drives. Subclasses fill it, and onDestroyView empties it.
     */
    var transitionViews: Collection<View> = emptyList()
    /**
     * The fade that is currently running, kept so the next animateIn or animateOut can cancel it
     * first.
     */
    private var animator: ValueAnimator? = null

    /**
     * View ids kept at alpha 1 while a non-pop transition runs. Each animateInNavigation or
     * animateOutNavigation call replaces the set.
     */
    private var sharedElements = emptySet<Int>()
    /**
     * Deferred made by animateInNavigation that waits for the view-based animateIn. animateIn
     * reads and clears it in one step, so only one transition can complete it.
     */
    private var animateInResult: CompletableDeferred<Boolean>? = null

    /**
     * Always null here. Subclasses supply real buttons by overriding backButton and
     * closeButton.
     */
    protected open val backButton: View? = null
    protected open val closeButton: View? = null

    private class FadeInUpdateListener(
        private val animator: ValueAnimator,
        private val fragment: NavigationBaseFragment,
        private val popOperation: Boolean
    ) : AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator) {
            // animatedValue runs from the alpha the fade started at up to 1. onTransition also
            // writes it back into currentAlpha.
            fragment.onTransition(
                alpha = animator.animatedValue as Float,
                popOperation = popOperation
            )
        }
    }

    private fun fadeIn(
        view: View,
        popOperation: Boolean,
        result: CompletableDeferred<Boolean>?
    ) {
        // Applies the current alpha at once, so the views do not show full opacity while waiting
        // for layout.
        onTransition(alpha = currentAlpha, popOperation = popOperation)

        view.afterLaidOut {
            // If the fragment was removed before layout finished, no animator is started.
            if (!isAdded) {
                return@afterLaidOut
            }

            if (popOperation) {
                view.bringToFront()
            }

            // The 175 ms start delay puts this fade-in in the second half of a 350 ms window. By
            // then the exiting fragment's fade-out has already reached zero.
            val animator = ValueAnimator.ofFloat(currentAlpha, 1f)
            animator.startDelay = 175
            animator.duration = 175
            animator.interpolator = linear
            animator.addUpdateListener(FadeInUpdateListener(animator, this, popOperation))
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    result?.cancel(CancellationException())
                }

                // Android also calls onAnimationEnd after a cancel. The deferred is already
                // cancelled by then, so complete has no effect.
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        result?.complete(true)
                    } catch (exception: IllegalStateException) {
                    }
                }
            })
            animator.start()

            this.animator = animator
        }
    }

    private class FadeOutUpdateListener(
        private val animator: ValueAnimator,
        private val startAlpha: Float,
        private val endAlpha: Float,
        private val fragment: NavigationBaseFragment,
        private val popOperation: Boolean,
        private val result: CompletableDeferred<Boolean>
    ) : AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Doubling the fraction makes the fade finish halfway through the 350 ms run. With
            // startAlpha 1, fraction 0.25 gives 0.5 and 0.5 gives 0. Fraction 0.75 gives -0.5,
            // which coerceIn clamps to 0.
            val alpha =
                startAlpha + (endAlpha - startAlpha) * (animator.animatedFraction * 2f)
            fragment.onTransition(
                alpha = alpha.coerceIn(0f, 1f),
                popOperation = popOperation
            )
        }
    }

    private fun fadeOut(
        view: View,
        popOperation: Boolean,
        result: CompletableDeferred<Boolean>
    ) {
        if (popOperation) {
            view.bringToFront()
        }

        val startAlpha = currentAlpha
        val endAlpha = 0f

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 350
        animator.interpolator = linear
        animator.addUpdateListener(
            FadeOutUpdateListener(
                animator, startAlpha, endAlpha, this, popOperation, result
            )
        )
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // As in the fade-in, after a cancel the deferred is already cancelled, so this
            // complete changes nothing.
            override fun onAnimationEnd(animation: Animator) {
                try {
                    result.complete(true)
                } catch (exception: IllegalStateException) {
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                result.cancel(CancellationException())
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.start()

        this.animator = animator
    }

    /**
     * Example: with sharedElements holding the close button id, onTransition(0.4f, false) leaves
     * the close button at 1 and sets every other transition view to 0.4. With popOperation true,
     * all of them get 0.4.
     */
    fun onTransition(alpha: Float, popOperation: Boolean) {
        currentAlpha = alpha

        for (view in transitionViews) {
            view.alpha = when {
                popOperation || !sharedElements.contains(view.id) -> alpha
                else -> 1f
            }
        }
    }

    protected open fun animateEntry(view: View) {
    }

    protected open fun animateExit(view: View) {
        val resources = view.resources
        // Only in mobile landscape does the close button fade and shrink to zero over 300 ms.
        if (resources.isMobileLandscape) {
            val closeButton = this.closeButton
            closeButton?.animate()?.apply {
                alpha(0f)
                scaleX(0f)
                scaleY(0f)
                duration = 300
                interpolator = bezierEaseOutVeryStrong
                start()
            }
        }
    }

    override fun animateIn(
        view: View,
        animation: EnterTransition,
        popOperation: Boolean
    ) {
        // Takes the stored deferred and clears the field, so a later animateIn cannot complete the
        // same one.
        val result = animateInResult
        animateInResult = null

        // Cancelling the old fade fires its cancel listener, which cancels the deferred that fade
        // was given.
        animator?.cancel()
        animator = null

        // The root is always set opaque, because fades change only the views in transitionViews.
        view.alpha = 1f

        when (animation) {
            EnterTransition.NONE,
            EnterTransition.PAGE_CHANGED -> {
                // Passing true makes every transition view, shared or not, jump to full alpha, and
                // the deferred completes at once.
                onTransition(1f, true)
                result?.complete(true)
            }

            EnterTransition.SLIDE_IN,
            EnterTransition.FADE_IN -> fadeIn(view, popOperation, result)
            EnterTransition.ENTER -> {
                onTransition(1f, true)
                // The deferred completes before the subclass entry animation starts, so callers do
                // not wait for that animation.
                result?.complete(true)
                animateEntry(view)
            }
            else -> {
            }
        }
    }

    fun animateInNavigation(
        animation: EnterTransition,
        popOperation: Boolean,
        sharedElements: Set<Int>,
        coordinator: TransitionCoordinator
    ): Deferred<Boolean> {
        this.sharedElements = sharedElements

        val result = CompletableDeferred<Boolean>()
        // A pending deferred from an earlier call is cancelled, so code awaiting it gets a
        // CancellationException instead of waiting forever.
        animateInResult?.cancel(CancellationException())
        animateInResult = result

        animateIn(animation, popOperation, coordinator)

        return result
    }

    override fun animateOut(
        view: View,
        animation: ExitTransition,
        popOperation: Boolean,
        result: CompletableDeferred<Boolean>
    ) {
        animator?.cancel()
        animator = null

        when (animation) {
            // EXIT runs only the subclass exit animation. Every other transition fades out.
            ExitTransition.EXIT -> animateExit(view)
            else -> fadeOut(view, !popOperation, result)
        }
    }

    fun animateOutNavigation(
        animation: ExitTransition,
        popOperation: Boolean,
        sharedElements: Set<Int>,
        coordinator: TransitionCoordinator
    ): Deferred<Boolean> {
        this.sharedElements = sharedElements
        return animateOut(animation, popOperation, coordinator)
    }

    open fun handleBackAction(view: View) {
        mainActivity?.backAction()
    }

    open fun handleCloseAction(view: View) {
        SupercellId.dismiss()
    }

    override fun onDestroyView() {
        // Cleared so that an animator still running after the view is gone sets alpha on no
        // destroyed views.
        transitionViews = emptyList()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton?.let {
            val activity = mainActivity
            // With no activity the size counts as 0. A stack of 0 or 1 entries hides the button,
            // and 2 or more shows it; INVISIBLE keeps its layout space.
            val backStackSize = activity?.backStackSize ?: 0
            it.visibility = if (backStackSize <= 1) View.INVISIBLE else View.VISIBLE
        }
        backButton?.setOnClickListener { handleBackAction(it) }
        closeButton?.setOnClickListener { handleCloseAction(it) }
    }
}
