/*
 * A TabLayout whose tabs use the subpage_tab_button layout, with each title set from a key
 * supplied per position. Titles are colored black when selected and gray40 otherwise.
 * setupWithViewPager records the pager and attaches a listener that recolors titles when the
 * selection changes. setupWithNoViewPager clears the pager, drops that listener and adds a single
 * tab. The indicator is gray91 when there is no pager or the adapter has exactly one page, and
 * black otherwise.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.remoteassets.setTextKey

class SubPageTabLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TabLayout(context, attrs, defStyle) {
    /**
     * Read once per tab inside addTab, so it must be set before tabs are added. A null key leaves
     * the title text untouched.
     */
    var getTitleKey: ((Int) -> String?) = { null }
    /**
     * A null result falls back to an empty replacement map.
     */
    var getTitleReplacements: ((Int) -> Map<String, String>?) = { null }
    private var viewPager: ViewPager? = null

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: Tab?) {}

        override fun onTabUnselected(tab: Tab?) {
            tab?.let {
                setSelected(it, false)
            }
        }

        override fun onTabSelected(tab: Tab?) {
            tab?.let {
                setSelected(it, true)
            }
        }
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)

        tab.setCustomView(R.layout.subpage_tab_button)

        // Only applies if the custom layout inflated, and only looks up the title view when a key
        // exists.
        tab.customView?.let { tabView ->
            val tabTitleKey = getTitleKey(position)
            if (tabTitleKey != null) {
                val replacements = getTitleReplacements(position) ?: mapOf()
                val textView = tabView.findViewById<TextView>(R.id.tab_title)
                textView.setTextKey(tabTitleKey, replacements)
            }
        }

        // prevent default click SFX generation
        (tab.view as? View)?.apply {
            isSoundEffectsEnabled = false

            // Replace the tab view's click listener so it plays the tab switch effect instead.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (tabCount > 1) {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                    }

                    v?.isSelected = true
                }
            })
        }

        // With no pager, position 0 counts as selected. For example, adding tab 2 while the pager
        // shows item 2 colors its title black.
        val selectPosition = viewPager?.currentItem ?: 0
        setSelected(tab, position == selectPosition)
        setIndicatorColor()
    }

    private fun setIndicatorColor() {
        if (viewPager != null) {
            if (viewPager?.adapter?.count == 1) {
                setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.gray91))
            } else {
                setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.black))
            }
        } else {
            setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.gray91))
        }
    }

    private fun setSelected(tab: Tab, selected: Boolean) {
        val view = tab.customView
        if (view != null) {
            view.findViewById<TextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(view.context, if (selected) R.color.black else R.color.gray40))
        }
    }

    /**
     * Removing the listener after the super call leaves tab colors set only by addTab.
     */
    fun setupWithNoViewPager() {
        viewPager = null
        super.setupWithViewPager(viewPager)
        removeOnTabSelectedListener(onTabSelectedListener)
        // The single tab gets position 0, which matches the no-pager fallback, so its title is
        // black.
        addTab(newTab())
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        this.viewPager = viewPager
        super.setupWithViewPager(viewPager, autoRefresh)
        removeOnTabSelectedListener(onTabSelectedListener)
        addOnTabSelectedListener(onTabSelectedListener)
        setIndicatorColor()
    }
}
