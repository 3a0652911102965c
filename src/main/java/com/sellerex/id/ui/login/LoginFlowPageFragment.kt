/*
 * Gives login pages typed access to the state held by their parent LoginFlowFragment, so all pages
 * share one copy of the flow data. When a page is not attached under that parent, getters return
 * null, "" or false and setters do nothing.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class LoginFlowPageFragment : FlowPageFragment() {
  open val loginFlowFragment: LoginFlowFragment?
    get() = parentFragment as? LoginFlowFragment

  var email: String?
    get() = loginFlowFragment?.loginDetails?.email
    set(value) {
      // The details are replaced with a copy that changes only this field, written back through
      // the parent's property.
      loginFlowFragment?.loginDetails?.let {
        loginFlowFragment?.loginDetails = it.copy(email = value)
      }
    }

  var pin: String
    get() = loginFlowFragment?.pin ?: ""
    set(value) {
      loginFlowFragment?.let {
        it.pin = value
      }
    }

  var remember: Boolean
    get() = loginFlowFragment?.loginDetails?.remember ?: false
    set(value) {
      loginFlowFragment?.loginDetails?.let {
        loginFlowFragment?.loginDetails = it.copy(remember = value)
      }
    }

  var bound: Boolean
    get() = loginFlowFragment?.bound ?: false
    set(value) {
      loginFlowFragment?.let {
        it.bound = value
      }
    }

  var system: IdConnectedSystem?
    get() = loginFlowFragment?.system
    set(value) {
      loginFlowFragment?.let {
        it.system = value
      }
    }

  val forcedLogin: Boolean
    get() = loginFlowFragment?.forcedLogin ?: false
}
