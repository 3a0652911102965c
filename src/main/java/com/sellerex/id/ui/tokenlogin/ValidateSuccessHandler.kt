/*
 * Copies a successful validation response onto the flow fragment, then tells its observers.
 */
package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.IdLoginValidateResponse

internal object ValidateSuccessHandler : (TokenLoginFlowFragment, IdLoginValidateResponse) -> Unit {
    override fun invoke(fragment: TokenLoginFlowFragment, response: IdLoginValidateResponse) {
        fragment.bound = response.isBound
        fragment.system = response.system
        // Notify only after both fields are set, so observers reading bound or system see the new
        // values.
        fragment.dataChanged.notifyObservers()
    }
}
