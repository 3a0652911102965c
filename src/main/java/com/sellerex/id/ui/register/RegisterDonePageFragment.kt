/*
 * Final page of the register flow. It inflates the done layout and reports a step 3 view to
 * analytics when its tab is selected. Tapping OK moves the app into the profile state through the
 * main activity.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class RegisterDonePageFragment : RegisterFlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_done_page, container, false)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 3")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            // With no activity attached the tap does nothing; otherwise the button is disabled
            // first so a second tap cannot call enterProfileState again.
            mainActivity?.let { mainActivity ->
                view.findViewById<Button>(R.id.okButton).isEnabled = false

                SupercellId.enterProfileState(mainActivity)
            }
        }
    }
}
