/*
 * Delegates creation of a CoroutineScope to UnityAdsModule.getTokenCoroutineScope. It passes in
 * the SDK dispatchers, the l0_2 registered under sdk and the Job registered as public_job.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.l0_2

/**
 * Keeps the module as well as the registry, because the scope is made by a module method rather
 * than a constructor.
 */
internal class TokenCoroutineScopeProvider(private val module: UnityAdsModule, private val registry: ServicesRegistry) : Function0<CoroutineScope> {
    override fun invoke(): CoroutineScope {
        return module.getTokenCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", l0_2::class)) as l0_2,
            registry.resolveService(ServiceKey("public_job", Job::class)) as Job
        )
    }
}
