/*
 * Base for register flow pages: email and marketing consent live on the parent flow fragment, so
 * all pages share one copy; with no such parent, reads give null or false and writes are dropped.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.ui.FlowPageFragment

internal abstract class RegisterFlowPageFragment : FlowPageFragment() {


    open val registerFlowFragment: RegisterFlowFragment?
        get() = parentFragment as? RegisterFlowFragment


    var email: String?
        get() = registerFlowFragment?.email
        set(value) {
            registerFlowFragment?.email = value
        }


    var acceptMarketing: Boolean
        get() = registerFlowFragment?.acceptMarketing ?: false
        set(value) {
            registerFlowFragment?.acceptMarketing = value
        }

}
