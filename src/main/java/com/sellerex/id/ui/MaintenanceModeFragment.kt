/*
 * Maintenance screen: the body inflates a layout whose button closes the SDK, and its toolbar back
 * button appears only when there is a screen to go back to. The nested BackStackEntry tells the
 * back stack how to build the screen: which body, head and navigation fragments to use, how tall
 * the head is, and that the head shows icon rain. HeadFragment supplies the head layout. The entry
 * holds no state, so it writes nothing to a parcel and is recreated fresh.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.dp
import kotlin.math.roundToInt

/**
 * Body screen shown during maintenance. Its only button hands clicks to
 * DismissClickListener, which closes the SDK window.
 */
internal class MaintenanceModeFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_maintenance_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val backButton: ImageButton? = view.findViewById(R.id.toolbar_back_button)
        // The inflated layout may have no toolbar back button, in which case this setup is
        // skipped.
        if (backButton != null) {
            // Going back needs at least two entries; a fragment with no MainActivity counts as
            // zero, so the button is hidden.
            if ((mainActivity?.backStackSize ?: 0) > 1) {
                backButton.setOnClickListener {
                    mainActivity?.backAction()
                }
            } else {
                backButton.visibility = View.GONE
            }
        }

        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.button).setOnClickListener(DismissClickListener.INSTANCE)
    }

    class BackStackEntry : BackStack.Entry() {
        override fun describeContents(): Int = 0

        /**
         * Nothing is written because the entry has no fields; CREATOR below builds a new instance
         * instead.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        override val slideOnEnter: Boolean = false

        override val bodyFragmentClass: Class<out BaseFragment> = MaintenanceModeFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return HeadFragment::class.java
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Mobile landscape uses the full navigation fragment, while portrait phones and
            // tablets get the back-only one.
            return if (mainActivity.resources.isMobileLandscape) {
                NavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        override fun headHeight(
            mainActivity: MainActivity,
            displayHeight: Int,
            topHeadMargin: Int,
            bottomHeadMargin: Int
        ): Int {
            // Remove 410 dp, but ensure that it is at least 70 dp and at most a third of the available height.
            val availableHeight = (displayHeight - topHeadMargin - bottomHeadMargin).toFloat()
            val unadjustedHeight = availableHeight - 410.dp
            val minimumHeight = 70.dp
            val maximumHeight = availableHeight / 3f

            // Order matters here. When the available height is under three times 70.dp, the
            // maximum falls below the minimum, and the minimum wins because it is checked first.
            // For example, if the available height is 1800 and 410.dp and 70.dp come to 1230 and
            // 210, the unadjusted 570 lies between 210 and the maximum of 600, so it is kept.
            val adjustedHeight = when {
                unadjustedHeight < minimumHeight -> minimumHeight
                unadjustedHeight > maximumHeight -> maximumHeight
                else -> unadjustedHeight
            }

            // The result includes topHeadMargin, while bottomHeadMargin only shrinks the available
            // space.
            return topHeadMargin + adjustedHeight.roundToInt()
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return true
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    internal class HeadFragment : BaseFragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_maintenance_mode_head, container, false)
        }
    }
}
