/*
 * Binds TriggerInitializationCompletedRequest to its Android implementation. Each invoke resolves
 * its inputs from the registry: the builder for the completed request, the init_req request
 * policy, the gateway client and diagnostic event sending.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerAndroidInitializationCompletedRequest
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlin.jvm.functions.Function0

internal class TriggerInitializationCompletedRequestProvider(private val registry: ServicesRegistry) : Function0<TriggerInitializationCompletedRequest> {
    override fun invoke(): TriggerInitializationCompletedRequest {
        // HandleGatewayInitializationResponseProvider resolves this
        // TriggerInitializationCompletedRequest key, and InitializeBoldSDKProvider resolves that
        // handler's key. When those keys map to these providers, this object sits two levels down
        // in the initialization chain.
        return TriggerAndroidInitializationCompletedRequest(
            registry.resolveService(ServiceKey("", GetInitializationCompletedRequest::class)) as GetInitializationCompletedRequest,
            registry.resolveService(ServiceKey("init_req", GetRequestPolicy::class)) as GetRequestPolicy,
            registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        )
    }
}
