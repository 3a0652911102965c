/*
 * Supplies a GetRequestPolicy backed by GetOtherRequestPolicy, built on each invoke from the
 * registry's session repository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOtherRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

import kotlin.jvm.functions.Function0

internal class OtherRequestPolicyProvider(private val registry: ServicesRegistry) : Function0<GetRequestPolicy> {
    override fun invoke(): GetRequestPolicy {
        // This has the same shape as the operative-event policy provider; only the concrete policy
        // class differs.
        return GetOtherRequestPolicy(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
