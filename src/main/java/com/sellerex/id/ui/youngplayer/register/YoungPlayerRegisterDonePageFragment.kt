/*
 * Shows the last page of the young-player registration flow and logs it as register step 3 when
 * its tab is selected. Tapping OK disables the button and passes the main activity to SupercellId
 * to enter the profile state.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

class YoungPlayerRegisterDonePageFragment : YoungPlayerRegisterFlowPageFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_young_player_register_done_page, container, false)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 3")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            // The button is disabled only when a main activity is attached; otherwise the click
            // does nothing and the button stays enabled.
            this@YoungPlayerRegisterDonePageFragment.mainActivity?.let { activity ->
                it.isEnabled = false
                SupercellId.enterProfileState(activity)
            }
        }
    }
}
