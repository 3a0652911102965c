/*
 * Inflates the fragment_head_not_logged_in layout and adds nothing else; lifecycle and transitions
 * come unchanged from BaseFragment.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

internal class NotLoggedInHeadFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_head_not_logged_in, container, false)
}
