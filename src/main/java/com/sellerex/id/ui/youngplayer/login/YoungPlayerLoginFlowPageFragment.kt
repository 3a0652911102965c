/*
 * Base for the login flow's pages. Each property reads or writes the state held by the parent
 * YoungPlayerLoginFlowFragment, so all pages share one set of values. If the parent is not that
 * type, the getters return defaults and the setters do nothing.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class YoungPlayerLoginFlowPageFragment: FlowPageFragment() {

    open val loginFlowFragment
        get() = parentFragment as? YoungPlayerLoginFlowFragment

    var bound: Boolean
        get() = loginFlowFragment?.bound ?: false
        set(value) { loginFlowFragment?.bound = value }

    var email: String?
        get() = loginFlowFragment?.loginDetails?.email
        set(value) { loginFlowFragment?.loginDetails?.let { loginFlowFragment?.loginDetails = it.copy(email = value) } }

    val forcedLogin
        get() = loginFlowFragment?.forcedLogin ?: false

    /**
     * Empty string while no PIN has been set.
     */
    var pin: String
        get() = loginFlowFragment?.pin ?: ""
        set(value) { loginFlowFragment?.pin = value }

    var remember: Boolean
        get() = loginFlowFragment?.loginDetails?.remember ?: false
        set(value) {
            // Same copy-and-replace as the email setter; nothing changes when there is no parent
            // flow.
            loginFlowFragment?.loginDetails?.let { loginFlowFragment?.loginDetails = it.copy(remember = value) }
        }

    var system: IdConnectedSystem?
        get() = loginFlowFragment?.system
        set(value) { loginFlowFragment?.let { it.system = value } }
}
