/*
 * Shows one close button for landscape navigation, tints it dark or light once the view has been
 * laid out, and animates it in and out. The button is looked up from the view on every access. It
 * becomes the transition view before the base onViewCreated runs, and its id forms the shared
 * element set.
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

internal class LandscapeCloseNavigationFragment : NavigationBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_landscape_close, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // listOfNotNull drops the button if the layout lacks it, so the list is empty rather than
        // holding null.
        transitionViews = listOfNotNull(closeButton)

        view.afterLaidOut {
            // The callback runs after layout, and by then the fragment may already be removed; a
            // detached fragment is left untouched.
            if (!isAdded) {
                return@afterLaidOut
            }

            closeButton?.apply {
                // Dark icon for right-to-left layouts and fullscreen panels, light otherwise
                if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL
                    || (this@LandscapeCloseNavigationFragment.mainActivity?.currentPanelIsFullscreen == true)) {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.black)))
                } else {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateEntry(view: View) {
        closeButton?.apply {
            // The spring gets 500 on mobile landscape resources and 300 otherwise.
            springEntry(if (this@LandscapeCloseNavigationFragment.resources.isMobileLandscape) 500L else 300L)
        }
    }

    override fun animateExit(view: View) {
        // Fades the button out and shrinks it to zero on both axes over 300 ms with a strong
        // ease-out curve.
        closeButton?.animate()?.apply {
            alpha(0f)
            scaleX(0f)
            scaleY(0f)
            duration = 300L
            interpolator = bezierEaseOutVeryStrong
            start()
        }
    }

    override val closeButton: ImageButton?
        get() = requireView().findViewById(R.id.navigation_close_button)

    companion object {
        @JvmField
        val sharedElements = setOf(R.id.navigation_close_button)
    }
}
