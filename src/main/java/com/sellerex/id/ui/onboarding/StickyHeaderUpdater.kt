/*
 * Recomputes the invite-friends sticky header after the container's system insets change.
 * StickyInsetUpdater looks up the fragment's views and posts a StickyHeaderUpdater, which runs
 * updateStickyHeader with the list's estimated scroll and no inset offset.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.estimatedScrollY
import java.lang.ref.WeakReference

internal class StickyHeaderUpdater(
    private val fragment: OnboardingInviteFriendsPageFragment,
    private val container: View,
    private val selectAllBackground: View,
    private val insetGuide: FrameLayout?,
    private val insetUpdater: StickyInsetUpdater
) : Runnable {
    override fun run() {
        // Uses the drawable held by the inset updater, which is the same one the scroll listener
        // reshapes.
        fragment.updateStickyHeader(container, selectAllBackground, insetGuide, insetUpdater.background, fragment.requireView().findViewById<RecyclerView>(R.id.friends_list)!!.estimatedScrollY(0), 0)
    }
}

// Lays out the sticky header again once the container's insets have changed
internal class StickyInsetUpdater(
    private val reference: WeakReference<OnboardingInviteFriendsPageFragment>,
    val background: CornerRadiusDrawable
) : (View, Rect) -> Unit {
    override fun invoke(view: View, insets: Rect) {
        // The fragment is held weakly, and the change is ignored once the fragment is gone.
        val fragment = reference.get() ?: return
        val selectAllBackground = fragment.requireView().findViewById<View>(R.id.friends_header_container)
        val insetGuide = fragment.requireView().findViewById<FrameLayout>(R.id.end_system_inset_guide)
        // Posting runs the update later on the view's message queue rather than inside the inset
        // callback.
        view.post(StickyHeaderUpdater(fragment, view, selectAllBackground, insetGuide, this))
    }
}
