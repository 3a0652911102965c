/*
 * Pager adapter that makes a new fragment for each tab from its class and takes titles from the
 * shared local assets. It tells a listener whenever the primary page's view changes. Setting a new
 * tab list refreshes the pager.
 */
package com.sellerex.id.util

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sellerex.id.SupercellId

class SubPageTabPagerAdapter(fm: FragmentManager,
                             tabs: List<SubPageTabData>,
                             val selectedListener: (newView: View?) -> Unit
) : FragmentPagerAdapter(fm) {

    private var currentView: View? = null

    var tabs: List<SubPageTabData> = tabs
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        // newInstance needs a public no-argument constructor on each fragment class.
        return tabs[position].fragmentClass.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return SupercellId.sharedServices.localAssets.instantString(tabs[position].titleKey)
    }

    fun getTitleKey(position: Int): String? {
        return tabs.getOrNull(position)?.titleKey
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        val newViewTmp = (`object` as? Fragment)?.view
        // The listener fires only on a change, so repeated calls for the same page notify once,
        // and a fragment whose view is still null does not notify.
        if (newViewTmp != currentView) {
            currentView = newViewTmp
            selectedListener(currentView)
        }
    }
}
