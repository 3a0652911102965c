package com.sellerex.id.util

import android.widget.TextView
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * If the inflated view is a TextView, applyFixes() replaces it; otherwise it is kept unchanged.
 */
internal object ArabicTextFixingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        return result.toBuilder()
            .view((result.view as? TextView)?.applyFixes() ?: result.view)
            .build()
    }
}
