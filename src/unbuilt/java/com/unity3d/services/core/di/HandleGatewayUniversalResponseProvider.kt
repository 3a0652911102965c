/*
 * Supplies HandleGatewayUniversalResponse as its Android implementation, wired on each invoke with
 * the session and device-info repositories from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.HandleAndroidGatewayUniversalResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse

import kotlin.jvm.functions.Function0

internal class HandleGatewayUniversalResponseProvider(private val registry: ServicesRegistry) : Function0<HandleGatewayUniversalResponse> {
    override fun invoke(): HandleGatewayUniversalResponse {
        // Both lookups happen inside invoke and not in the constructor, so the provider can be
        // created before those repositories are registered.
        return HandleAndroidGatewayUniversalResponse(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository
        )
    }
}
