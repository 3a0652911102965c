/*
 * First page of the register flow: it shows the intro layout, logs a view event when its tab is
 * selected, and offers two buttons. One drops the pending registration and leaves through the main
 * activity's back action. The other advances the parent flow fragment.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class RegisterIntroPageFragment : RegisterFlowPageFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_intro_page, container, false)
    }

    override fun onTabSelected() {
        // Logged on tab selection, not on view creation.
        SupercellId.sharedServices.analytics.trackView("Register Progress Step Start")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.setOnClickListener {
            // Both buttons are disabled before acting, so further taps on either are ignored while
            // leaving is under way.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = false

            // Clear pending registration state and go back
            SupercellId.clearPendingRegistration()
            this@RegisterIntroPageFragment.mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.setOnClickListener {
            // The same lock-out applies here, so cancel can't run once moving on has started.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = false

            // If no parent flow fragment is found, nothing moves and both buttons stay disabled.
            registerFlowFragment?.moveToNext()
        }
    }
}
