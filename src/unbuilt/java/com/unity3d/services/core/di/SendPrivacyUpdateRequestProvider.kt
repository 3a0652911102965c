/*
 * Wires SendPrivacyUpdateRequest with the privacy update request builder, a request policy and the
 * gateway client, all resolved from the registry on each invoke.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendPrivacyUpdateRequest
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlin.jvm.functions.Function0

internal class SendPrivacyUpdateRequestProvider(private val registry: ServicesRegistry) : Function0<SendPrivacyUpdateRequest> {
    override fun invoke(): SendPrivacyUpdateRequest {
        // The policy comes from the other_req key, not init_req as in the initialization
        // providers, so privacy updates are given a different GetRequestPolicy binding.
        return SendPrivacyUpdateRequest(
            registry.resolveService(ServiceKey("", GetPrivacyUpdateRequest::class)) as GetPrivacyUpdateRequest,
            registry.resolveService(ServiceKey("other_req", GetRequestPolicy::class)) as GetRequestPolicy,
            registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient
        )
    }
}
