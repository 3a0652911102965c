/*
 * A TabLayout whose tabs use the flat_tab_button view, with titles and icons taken from caller-set
 * lambdas indexed by tab position. Selection recolours the title black or gray and switches
 * between the enabled and disabled icon keys. Selecting or reselecting a tab bounces its icon, and
 * the linked ViewPager's current item decides each tab's first look.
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
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.jumpIcon

class FlatTabLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null

    private val onTabSelectedListener = object : OnTabSelectedListener {

        // The body is an expression, so ?: Unit keeps the return type Unit when there is no custom
        // view or icon.
        override fun onTabReselected(tab: Tab?) = tab?.customView?.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon)?.let { jumpIcon(it, 6) } ?: Unit

        override fun onTabSelected(tab: Tab?) {
            tab?.setSelected(true)
            tab?.customView?.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon)?.let { jumpIcon(it, 6) }
        }

        override fun onTabUnselected(tab: Tab?) {
            tab?.setSelected(false)
        }
    }

    private fun Tab.setSelected(selected: Boolean) {
        // position here is the tab's own index. A null key leaves the current icon unchanged.
        customView?.apply {
            findViewById<TextView>(R.id.tab_title).setTextColor(
                    ContextCompat.getColor(
                            context,
                            if (selected) R.color.black else R.color.gray40
                    )
            )
            (if (selected) getIconKey else getIconDisabledKey).invoke(position)
                    ?.let {
                        findViewById<EdgeAntialiasingImageView>(R.id.tab_icon).setSrcKey(it)
                    }
        }
    }

    override fun addTab(tab: Tab, position: Int, select: Boolean) {
        super.addTab(tab, position, select)
        tab.setCustomView(R.layout.flat_tab_button)
        tab.customView?.apply {
            // A null title key leaves the layout's default text.
            getTitleKey.invoke(position)?.let {
                findViewById<TextView>(R.id.tab_title).setTextKey(it)
            }
        }
        (tab.view as? View)?.apply {
            isSoundEffectsEnabled = false
            setOnClickListener { }
        }
        // With no linked pager, null never equals position, so every tab starts unselected.
        tab.setSelected(viewPager?.currentItem == position)
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        // The pager is stored before super, which can add tabs and so calls addTab with this pager
        // already set.
        this.viewPager = viewPager
        super.setupWithViewPager(viewPager, autoRefresh)
        // Removing the listener first keeps repeated setup calls from registering it twice.
        removeOnTabSelectedListener(onTabSelectedListener)
        addOnTabSelectedListener(onTabSelectedListener)
    }

    /**
     * Each lambda maps a tab position to a key for setTextKey or setSrcKey. The default null means
     * nothing is set.
     */
    var getTitleKey: (Int) -> String? = { null }
    var getIconKey: (Int) -> String? = { null }
    var getIconDisabledKey: (Int) -> String? = { null }

}
