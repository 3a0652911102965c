/*
 * Shows the tutorial's cover page: it stores only the analytics label and inflates a fixed layout,
 * leaving the button click and view tracking to TutorialPageFragment, so its layout must still
 * hold a view with id button.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R

internal class TutorialCoverPageFragment : TutorialPageFragment() {
    companion object {
        @JvmStatic
        fun newInstance(analyticsLabel: String): TutorialCoverPageFragment {
            return TutorialCoverPageFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putString(ANALYTICS_LABEL, analyticsLabel)
                }
            }
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_cover_page, container, false)
    }
}
