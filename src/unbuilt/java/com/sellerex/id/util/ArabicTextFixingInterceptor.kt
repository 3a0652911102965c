package com.sellerex.id.util

import android.widget.TextView
import za.c_2
import za.d_2

/**
 * If e() returns a TextView, applyFixes() replaces it; otherwise e() is kept unchanged.
 */
internal object ArabicTextFixingInterceptor : d_2 {
    override fun intercept(chain: d_2.a_2): c_2 {
        val result = chain.a(chain.p())
        return result.d()
            .b((result.e() as? TextView)?.applyFixes() ?: result.e())
            .a()
    }
}
