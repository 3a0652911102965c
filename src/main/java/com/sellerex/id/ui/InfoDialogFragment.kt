/*
 * Shows a popup bubble placed beside an anchor rectangle on screen, with a caller-chosen layout
 * inflated into a shared frame. newInstance stores the anchor rect, content layout, side flag and
 * an optional auto-dismiss delay as arguments, and onCreateView and onViewCreated read them back.
 * Once the container is laid out, the code picks left or right gravity and widens the padding on
 * the anchor side so the bubble reaches the rect. It then centers the bubble vertically on the
 * rect within the root bounds, lines up the tail and springs the bubble in from 0.7 scale. A tap
 * or the posted runnable dismisses it: the pending runnable is cancelled and the container shrinks
 * back to 0.7.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.relayout

open class InfoDialogFragment : BaseDialogFragment() {

    /**
     * 70 ms, also used below as the shrink duration in dismissWithAnimation.
     */
    override val fadeOutDuration = 70L

    /**
     * Subclasses can override this to turn off tap-to-dismiss; it is read once in onViewCreated.
     */
    protected open val cancelOnClick = true

    /**
     * A single instance is kept so the same object that was posted can later be removed.
     */
    private val autoDismissRunnable = Runnable { dismissWithAnimation() }

    override fun dismissWithAnimation() {
        // Removing the pending auto-dismiss keeps a tap dismissal from being followed by a second,
        // timed one; the safe call covers a view that is already gone.
        view?.removeCallbacks(autoDismissRunnable)
        super.dismissWithAnimation()

        // Shrinks the bubble to 0.7, the same scale the entry spring starts from, so the exit
        // mirrors the entry.
        requireView().findViewById<FrameLayout>(R.id.dialogContainer)?.animate()?.apply {
            duration = fadeOutDuration
            interpolator = bezierEaseOut
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_info_dialog, container, false).apply {
            arguments?.let {
                val layout = it.getInt(LAYOUT)
                // The content layout is inflated into the info_dialog_content frame and attached
                // (true); without arguments only the empty frame is shown.
                inflater.inflate(layout, findViewById<FrameLayout>(R.id.info_dialog_content), true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener sits on the root view, so a tap anywhere dismisses, and the click sound is
        // muted.
        if (cancelOnClick) {
            view.isSoundEffectsEnabled = false
            view.setOnClickListener { dismissWithAnimation() }
        }

        // getLong returns 0 when the key is absent, so the containsKey check separates "no
        // auto-dismiss" from a stored delay.
        arguments?.getLong(AUTO_DISMISS_AFTER)?.takeIf {
            arguments?.containsKey(
                AUTO_DISMISS_AFTER
            ) == true
        }?.let { autoDismissAfter ->
            view.postDelayed(autoDismissRunnable, autoDismissAfter)
        }


        // A missing rect falls back to an empty Rect at the origin.
        val rect = (arguments?.getParcelable<Parcelable>(RECT) as? Rect) ?: Rect()
        val leftSide = arguments?.getBoolean(SIDE) ?: false

        val dialogContainer = requireView().findViewById<FrameLayout>(R.id.dialogContainer)
        // Kept invisible until positioning finishes; alpha returns to 1 at the end of the
        // callback.
        dialogContainer.alpha = 0f
        dialogContainer.afterLaidOut { layout ->
            if (!isAdded) {
                return@afterLaidOut
            }
            val containerLayoutParams =
                layout.layoutParams as? FrameLayout.LayoutParams
            containerLayoutParams?.let {
                // Worked example: LTR (RTL false) with leftSide false gives false == true, which
                // is false, so RIGHT; leftSide true gives LEFT, and RTL mirrors both.
                it.gravity = Gravity.CENTER_VERTICAL or
                    (if ((ViewCompat.getLayoutDirection(layout) == ViewCompat.LAYOUT_DIRECTION_RTL) == !leftSide) Gravity.LEFT else Gravity.RIGHT)
            }
            // Exactly one tail is shown, chosen by leftSide alone.
            requireView().findViewById<ImageView>(R.id.dialogTailStart).isVisible = leftSide
            requireView().findViewById<ImageView>(R.id.dialogTail).isVisible = !leftSide
            // Re-laid out so that frameOnScreen reflects the new gravity.
            view.relayout()

            val absoluteRootRect = view.frameOnScreen
            val absoluteLayoutRect = layout.frameOnScreen

            // Adjust padding to dynamic size
            val horPadding: Int
            // Same test as the gravity choice: true when the container sits at the left, so the
            // gap to the anchor is filled on its left edge.
            val hadLeftOffset = (ViewCompat.getLayoutDirection(layout) == ViewCompat.LAYOUT_DIRECTION_RTL) == !leftSide
            if (hadLeftOffset) {
                // Example: rect.right 300 and layout.left 0 give 300 px of extra left padding, so
                // the content starts just right of the anchor.
                horPadding = rect.right - absoluteLayoutRect.left
                layout.setPadding(
                    layout.paddingLeft + horPadding,
                    layout.paddingTop,
                    layout.paddingRight,
                    layout.paddingBottom
                )
            } else {
                // Example: layout.right 1080 and rect.left 800 give 280 px of extra right padding,
                // so the content ends at the anchor's left edge.
                horPadding = absoluteLayoutRect.right - rect.left
                layout.setPadding(
                    layout.paddingLeft,
                    layout.paddingTop,
                    layout.paddingRight + horPadding,
                    layout.paddingBottom
                )
            }

            view.relayout() // Reapply relative layout to know new width/height.

            // The pivot is placed at the padded edge, which touches the anchor, so the spring
            // scale grows out from the anchor; e.g. horPadding 300 on the left gives pivotX 300.
            layout.pivotX =
                (if (hadLeftOffset) horPadding else (layout.width - horPadding)).toFloat()
            layout.pivotY = layout.height / 2f

            // Center on the anchor rect, clamped to the root bounds
            val rectCenter = rect.exactCenterY() - absoluteLayoutRect.exactCenterY()
            // globalTop is the most negative translation that keeps the layout's top inside the
            // root, and globalBottom is the largest one for its bottom; e.g. root top 0 and layout
            // top 100 give -100, so a rectCenter of -150 is clamped to -100.
            val globalTop = absoluteRootRect.top - absoluteLayoutRect.top
            val globalBottom = absoluteRootRect.bottom - absoluteLayoutRect.bottom
            var activeOffset =
                if (rectCenter < globalTop) {
                    globalTop.toFloat()
                } else if (rectCenter > globalBottom) {
                    globalBottom.toFloat()
                } else {
                    rectCenter
                }
            layout.translationY = activeOffset

            // The tail takes whatever offset clamping left out, so it still points at the anchor
            // center; e.g. rectCenter -150 and translation -100 move the tail by -50.
            requireView().findViewById<ImageView>(R.id.dialogTail)?.let { tail ->
                tail.translationY = rectCenter - layout.translationY
            }

            requireView().findViewById<ImageView>(R.id.dialogTailStart)?.let { tail ->
                tail.translationY = rectCenter - layout.translationY
            }

            layout.scaleX = 0.7f
            layout.scaleY = 0.7f

            // A damping ratio of 0.5 overshoots past 1 a little before it settles.
            SpringAnimation(layout, DynamicAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.5f
                spring.stiffness = 600f
                start()
            }
            SpringAnimation(layout, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.5f
                spring.stiffness = 600f
                start()
            }

            // The bubble is revealed only after its position, padding, pivot and start scale are
            // set.
            layout.alpha = 1f
        }
    }

    companion object {
        const val LAYOUT = "layout"
        const val RECT = "rect"
        const val SIDE = "side"
        const val AUTO_DISMISS_AFTER = "autoDismissAfter"

        @JvmStatic
        fun newInstance(
            rect: Rect,
            @LayoutRes layout: Int,
            leftSide: Boolean = false,
            autoDismissAfterMs: Long? = null
        ): InfoDialogFragment {
            return InfoDialogFragment().also { fragment ->
                val bundle = fragment.arguments ?: Bundle()
                // These keys are the ones onCreateView and onViewCreated read back.
                bundle.putParcelable(RECT, rect)
                bundle.putInt(LAYOUT, layout)
                bundle.putBoolean(SIDE, leftSide)
                // The key is written only when a delay is given, which is what the containsKey
                // check in onViewCreated depends on.
                autoDismissAfterMs?.let { bundle.putLong(AUTO_DISMISS_AFTER, autoDismissAfterMs) }
                fragment.arguments = bundle
            }
        }
    }

}
