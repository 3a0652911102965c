/*
 * Creates IdServices from the weakly held context, the delegate's configuration or
 * IdConfiguration.NONE when none is given, and a copy of the externally stored current account. It
 * throws IllegalStateException without a context.
 */
package com.sellerex.id

import com.sellerex.id.util.IdServices

private object ServicesFactory : () -> IdServices {
    override fun invoke(): IdServices {
        SupercellId.apply {
            weakContext?.get()?.let {
                var config = delegate?.getConfig()
                if (config == null) {
                    config = IdConfiguration.NONE
                }
                val account = externalAccountStorage?.currentAccount?.copyWithEmptyStringsAsNulls()
                return IdServices(it, config, account)
            }
        }
        throw IllegalStateException("No context available")
    }
}
