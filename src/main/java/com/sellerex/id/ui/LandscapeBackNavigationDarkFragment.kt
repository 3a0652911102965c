/*
 * Landscape back-navigation bar whose back button is always tinted white. onViewCreated sets
 * transitionViews and the tint before handing off to the base class. The button springs in on
 * entry and fades and shrinks to nothing on exit.
 */
package com.sellerex.id.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOutVeryStrong
import com.sellerex.id.util.springEntry

class LandscapeBackNavigationDarkFragment : NavigationBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated, which runs at the end of this method.
        transitionViews = listOfNotNull(backButton)

        backButton?.apply {
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white))
            )
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The button is looked up on each access through requireView, so it is only usable while the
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
         * Exposed as a static field for Java callers.
         */
        @JvmField
        val sharedElements = setOf(R.id.navigation_back_button)
    }
}
