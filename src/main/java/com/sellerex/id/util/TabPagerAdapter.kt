/*
 * Pager adapter that identifies each tab by its fragment class, so a new tab list keeps, moves or
 * drops existing fragments by class.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager, tabs: List<TabData>) :
        FragmentPagerAdapter(fm) {

    var tabs: List<TabData> = tabs
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        return tabs[position].fragmentClass.newInstance()
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the class hash, so two tabs with the same fragment class share one id.
        return tabs[position].fragmentClass.hashCode().toLong()
    }

    override fun getItemPosition(obj: Any): Int {
        // A fragment whose class is no longer listed gets POSITION_NONE and is removed.
        return tabs.indexOfFirst { it.fragmentClass == obj::class.java }.let {
            if (it == -1) {
                POSITION_NONE
            } else {
                it
            }
        }
    }
}
