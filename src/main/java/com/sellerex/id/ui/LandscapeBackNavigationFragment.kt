/*
 * Landscape back-navigation bar like the dark variant, except that the button tint is chosen after
 * layout: black for right-to-left layouts or a fullscreen current panel, white otherwise. The
 * class is open for subclassing. onViewCreated sets transitionViews, schedules the tint, then
 * calls the base class. The button springs in on entry and fades and shrinks away on exit.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.springEntry

open class LandscapeBackNavigationFragment : NavigationBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated, which runs after the tint callback has been scheduled.
        transitionViews = listOfNotNull(backButton)

        // The tint waits until layout, when the layout direction has been resolved; the isAdded
        // check skips it after detach, when backButton's requireView would throw.
        view.afterLaidOut {
            if (!isAdded) {
                return@afterLaidOut
            }
            backButton?.apply {
                // Dark tint for right-to-left layouts and fullscreen panels
                if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL || mainActivity?.currentPanelIsFullscreen == true) {
                    ImageViewCompat.setImageTintList(
                            this,
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            view.context,
                                            R.color.black
                                    )
                            )
                    )
                } else {
                    ImageViewCompat.setImageTintList(
                            this,
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            view.context,
                                            R.color.white
                                    )
                            )
                    )
                }
            }
        }
        // Runs right after the tint callback is scheduled, not after the tint itself is applied.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The button is looked up on each access through requireView, so it is only valid while the
     * view exists.
     */
    override val backButton: ImageButton?
        get() = requireView().findViewById(R.id.navigation_back_button)

    override fun animateEntry(view: View) {
        // The value passed is 500 on mobile landscape and 300 otherwise.
        backButton?.springEntry(if (resources.isMobileLandscape) 500L else 300L)
    }

    override fun animateExit(view: View) {
        // Alpha and both scales go to 0 together over 300 ms.
        backButton?.run {
            animate()?.run {
                alpha(0f)
                scaleX(0f)
                scaleY(0f)
                duration = 300L
                interpolator = bezierEaseOutVeryStrong
                start()
            }
        }
    }

    companion object {
        /**
         * The back button's id, exposed as a static field for Java callers.
         */
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button)
    }
}
