/*
 * A base class for the change-email pages that keeps their shared details and PIN on the parent
 * ChangeEmailFlowFragment. Both properties fall back quietly when no such parent exists.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment

abstract class ChangeEmailFlowPageFragment : FlowPageFragment() {
    val changeEmailFlowFragment get() = parentFragment as? ChangeEmailFlowFragment

    var changeEmailDetails: IdChangeEmailDetails?
        get() = changeEmailFlowFragment?.changeEmailDetails
        set(value) {
            // Null is ignored. A non-null value is also passed to
            // SupercellId.setPendingEmailChange.
            if (value == null) return

            SupercellId.setPendingEmailChange(value)
            changeEmailFlowFragment?.changeEmailDetails = value
        }

    var pin: String
        get() = changeEmailFlowFragment?.pin ?: ""
        set(value) {
            changeEmailFlowFragment?.pin = value
        }

}
