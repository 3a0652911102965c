/*
 * Builds IdServices from the weakly held context, the delegate's configuration or
 * IdConfiguration.NONE, and the externally stored account with empty strings turned into nulls;
 * throws IllegalStateException when no context is held.
 */
package com.sellerex.id

import com.sellerex.id.util.IdServices

internal object CreateIdServices : Function0<IdServices> {
    override fun invoke(): IdServices = IdServices(
        SupercellId.weakContext?.get() ?: error("No context available"),
        SupercellId.delegate?.getConfig() ?: IdConfiguration.NONE,
        SupercellId.externalAccountStorage?.currentAccount?.copyWithEmptyStringsAsNulls()
    )
}
