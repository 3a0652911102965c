/*
 * Creates a GetPrivacyUpdateRequest from the GetUniversalRequestForPayLoad service, the one
 * dependency it takes from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

import kotlin.jvm.functions.Function0

internal class PrivacyUpdateRequestProvider(private val registry: ServicesRegistry) : Function0<GetPrivacyUpdateRequest> {
    override fun invoke(): GetPrivacyUpdateRequest {
        // DiagnosticEventObserverProvider resolves this same GetUniversalRequestForPayLoad key.
        return GetPrivacyUpdateRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        )
    }
}
