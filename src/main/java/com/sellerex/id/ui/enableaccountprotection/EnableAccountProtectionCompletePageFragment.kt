/*
 * Final page of the enable-account-protection flow. It reports a head progress of 2 to the flow
 * base class and shows a description drawn with a black modifier colour. Its OK button leaves the
 * flow through the main activity's back action, and selecting the page as a tab logs an analytics
 * view.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers

internal class EnableAccountProtectionCompletePageFragment : EnableAccountProtectionFlowPageFragment() {
    /**
     * Fixed at 2, the same value the confirm page reports.
     */
    override val headProgress: Int
        get() = 2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enable_account_protection_complete_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val subtitleTextView: TextView = requireView().findViewById(R.id.subtitleTextView)
        subtitleTextView.setTextKeyWithModifiers("enable_account_protection_complete_description", ResourcesCompat.getColor(resources, R.color.black, null))

        val ok: Button = requireView().findViewById(R.id.positive_button)
        ok.setOnClickListener {
            // The activity is read once. If it is null, the click does nothing and the button
            // stays enabled, so it can be tapped again.
            val mainActivity = mainActivity
            if (mainActivity != null) {
                // Disabling the button first keeps repeated taps from calling backAction more than
                // once.
                ok.isEnabled = false

                mainActivity?.backAction()
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step Complete")
    }

}
