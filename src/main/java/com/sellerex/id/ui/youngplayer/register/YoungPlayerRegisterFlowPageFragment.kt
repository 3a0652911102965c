/*
 * Base for the registration pages, which share one email through the parent flow fragment; outside
 * that parent, reads return null and writes are dropped.
 */
package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.FlowPageFragment

abstract class YoungPlayerRegisterFlowPageFragment : FlowPageFragment() {
    open val registerFlowFragment: YoungPlayerRegisterFlowFragment?
        get() = parentFragment as? YoungPlayerRegisterFlowFragment

    var email: String?
        get() = registerFlowFragment?.email
        set(value) {
            registerFlowFragment?.email = value
        }
}
