/*
 * Shared base for the flow's pages, giving them read and write access to the parent flow's
 * details.
 */
package com.sellerex.id.ui.deactivateaccountprotection

import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment

internal abstract class DeactivateAccountProtectionFlowPageFragment : FlowPageFragment() {
    val flowFragment
        get() = parentFragment as? DeactivateAccountProtectionFlowFragment

    var details: IdDeactivateAccountProtectionDetails?
        get() = flowFragment?.details
        set(value) {
            // Null assignments are ignored; once an email state exists, the details are also
            // stored in SupercellId as a pending deactivation.
            if(value != null){
                flowFragment?.details = value
                if(value.emailState != null){
                    SupercellId.setPendingAccountProtectionDeactivate(value)
                }
            }
        }
}
