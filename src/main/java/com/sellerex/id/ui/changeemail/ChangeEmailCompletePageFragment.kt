/*
 * Shows the last, completed step of the email change flow. It inflates its layout, reports an
 * analytics view when its tab is selected, and makes the positive button hand control to the
 * profile state. The button is disabled on the first click so that repeated taps cannot start the
 * state change twice.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class ChangeEmailCompletePageFragment : ChangeEmailFlowPageFragment() {
    /**
     * Reports progress 2, the same value the confirm page uses.
     */
    override val headProgress: Int
        get() = 2

    override fun onTabSelected() {
        SupercellId.sharedServices
            .analytics.trackView("Change Email Progress Step Complete")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.positive_button)
            .setOnClickListener(View.OnClickListener setOnClickListener@{
                val mainActivity = mainActivity
                // With no hosting main activity the click does nothing and the button stays
                // enabled.
                if (mainActivity == null) {
                    return@setOnClickListener
                }
                it.isEnabled = false
                SupercellId.enterProfileState(mainActivity)
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_email_complete_page, container, false)
    }
}
