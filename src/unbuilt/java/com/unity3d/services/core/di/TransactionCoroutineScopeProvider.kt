/*
 * Produces a CoroutineScope by calling UnityAdsModule.transactionCoroutineScope with the same
 * three registry inputs the token scope provider uses: the SDK dispatchers, the sdk l0_2 and the
 * public_job Job.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.l0_2

internal class TransactionCoroutineScopeProvider(private val module: UnityAdsModule, private val registry: ServicesRegistry) : Function0<CoroutineScope> {
    override fun invoke(): CoroutineScope {
        // Each invoke calls the module method again, so whether scopes are shared depends on that
        // method and on how often the registry invokes this provider.
        return module.transactionCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", l0_2::class)) as l0_2,
            registry.resolveService(ServiceKey("public_job", Job::class)) as Job
        )
    }
}
