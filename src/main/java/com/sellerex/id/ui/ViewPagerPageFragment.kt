/*
 * A base fragment for pager pages that tracks whether the page is the selected tab. It calls
 * onTabSelected each time a known unselected state becomes selected. Selection means resumed with
 * userVisibleHint true, and it is re-checked in onResume, in setUserVisibleHint, or when
 * updateTabSelected is called. The last known state is saved and restored across recreation.
 */
package com.sellerex.id.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

abstract class ViewPagerPageFragment : Fragment() {
    companion object {
        private const val TAB_SELECTED = "tabSelected"
    }

    private var tabSelected: Boolean? = null

    // Notifies only when a known state changes to selected
    private fun setTabSelected(selected: Boolean?) {
        // Fires only from a known false to true. Examples: false to true fires, true to true does
        // not, and null to true does not.
        val tabWasSelected = this.tabSelected?.run { this != selected && selected ?: false } ?: false
        this.tabSelected = selected
        if (tabWasSelected) {
            onTabSelected()
        }
    }

    protected open fun onTabSelected() {}

    protected open fun isTabSelected() = this.isResumed && this.userVisibleHint

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tabSelected is still null here, so restoring the saved state never fires onTabSelected.
        this.setTabSelected(savedInstanceState?.getBoolean(TAB_SELECTED, false) ?: false)
    }

    override fun onResume() {
        super.onResume()
        this.updateTabSelected()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written while the state is still unknown.
        this.tabSelected?.let { selected ->
            outState.putBoolean(TAB_SELECTED, selected)
        }
        super.onSaveInstanceState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.updateTabSelected()
    }

    fun updateTabSelected() {
        this.setTabSelected(this.isTabSelected())
    }
}
