/*
 * Serves as the base for the token login pages. Each property reads the parent
 * TokenLoginFlowFragment's state and falls back to null, an empty token or false when no such
 * parent exists.
 */
package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class TokenLoginFlowPageFragment : FlowPageFragment() {
    open val loginFlowFragment: TokenLoginFlowFragment?
        get() = parentFragment as? TokenLoginFlowFragment

    val email: String?
        get() = loginFlowFragment?.email

    val scidToken: String
        get() = loginFlowFragment?.scidToken ?: ""

    val bound: Boolean
        get() = loginFlowFragment?.bound ?: false

    val system: IdConnectedSystem?
        get() = loginFlowFragment?.system
}
