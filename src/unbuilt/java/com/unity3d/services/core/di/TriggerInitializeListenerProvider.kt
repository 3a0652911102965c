/*
 * Creates a TriggerInitializeListener whose only dependency is the CoroutineDispatcher registered
 * as main_dispatcher.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.TriggerInitializeListener

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineDispatcher

internal class TriggerInitializeListenerProvider(private val registry: ServicesRegistry) : Function0<TriggerInitializeListener> {
    override fun invoke(): TriggerInitializeListener {
        // InitializeBoldSDKProvider resolves the TriggerInitializeListener key as one of its
        // fifteen inputs.
        return TriggerInitializeListener(
            registry.resolveService(ServiceKey("main_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        )
    }
}
