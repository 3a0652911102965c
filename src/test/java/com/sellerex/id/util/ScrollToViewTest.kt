/*
 * Checks that smoothScrollTo with a view brings a row lying below the visible area into view, for
 * both ScrollView and NestedScrollView, each starting from the same scrolled-down layout.
 */
package com.sellerex.id.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The page scrolls a focused field up into view, from wherever it was scrolled to. */
@RunWith(RobolectricTestRunner::class)
class ScrollToViewTest {
    /**
     * One activity serves both cases; each scrolledDown call replaces its content view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A 400 px high [scroll] over ten 200 px rows, scrolled down to 600; returns the row below its bottom. */
    private fun scrolledDown(scroll: FrameLayout): View {
        val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        repeat(10) { rows.addView(View(activity), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200)) }
        scroll.addView(rows)
        activity.setContentView(FrameLayout(activity).apply { addView(scroll, FrameLayout.LayoutParams(400, 400)) })
        // Lays the rows out so scrollTo has a measured child to clamp against.
        ShadowLooper.idleMainLooper()
        // Rows 0 to 2 lie above; the window shows 600 to 1000, rows 3 and 4, so row 5 at 1000 to
        // 1200 lies just below.
        scroll.scrollTo(0, 600)
        return rows.getChildAt(5)
    }

    private fun assertShown(scroll: FrameLayout, row: View) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        scroll.computeScroll()
        // Row 5 ends at 1200, so with a 400 px height it shows once scrollY reaches 800; scrollY
        // >= 600 also rules out a jump back to the top.
        assertTrue("row bottom ${row.bottom} at scroll ${scroll.scrollY}", scroll.scrollY >= 600 && row.bottom <= scroll.scrollY + scroll.height)
    }

    @Test fun scrollViewAndNestedScrollViewRevealARowBelowTheirBottom() {
        val scroll = ScrollView(activity)
        scrolledDown(scroll).let { scroll.smoothScrollTo(it); assertShown(scroll, it) }
        val nested = NestedScrollView(activity)
        scrolledDown(nested).let { nested.smoothScrollTo(it); assertShown(nested, it) }
    }
}
