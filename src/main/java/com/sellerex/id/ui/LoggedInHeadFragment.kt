package com.sellerex.id.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.WidthAdjustingMultilineTextView

open class LoggedInHeadFragment : BaseFragment() {
    /**
     * Shows the profile name, falling back to the shared email when the profile or name is null.
     * Kept as one instance so onDetach unsubscribes the same listener.
     */
    private val onProfileChange = { data: ProfileData? ->
        view?.findViewById<WidthAdjustingMultilineTextView>(R.id.my_nickname)?.apply {
            text = data?.profile?.name
                ?: SupercellId.sharedServices.email
        }
        Unit
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Subscribed from attach to detach; until the view exists the listener has nothing to fill.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    override fun onDetach() {
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the nickname from the current state without waiting for the next profile update.
        onProfileChange(SupercellId.sharedServices.profile.state)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_head_logged_in, container, false)
    }
}
