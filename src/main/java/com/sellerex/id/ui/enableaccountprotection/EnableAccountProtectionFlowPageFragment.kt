/*
 * Base class for the flow's pages that reads and writes details through the parent flow fragment,
 * giving null or doing nothing when not nested in one. Null writes are ignored, and any value with
 * emailState set is also recorded as a pending account protection modification.
 */
package com.sellerex.id.ui.enableaccountprotection

import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowPageFragment

internal abstract class EnableAccountProtectionFlowPageFragment : FlowPageFragment() {
    val flowFragment
        get() = parentFragment as? EnableAccountProtectionFlowFragment

    var details: IdEnableAccountProtectionDetails?
        get() {
            return flowFragment?.details
        }
        set(value) {
            value?.let {
                flowFragment?.details = value

                if (value.emailState != null) {
                    SupercellId.setPendingAccountProtectionModification(value)
                }
            }
        }
}
