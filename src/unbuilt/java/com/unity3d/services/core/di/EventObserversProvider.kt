/*
 * Groups the operative, diagnostic and transaction event observers into one EventObservers object,
 * resolving each one from the registry whenever invoke is called.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.events.TransactionEventObserver

import kotlin.jvm.functions.Function0

internal class EventObserversProvider(private val registry: ServicesRegistry) : Function0<EventObservers> {
    override fun invoke(): EventObservers {
        // The arguments are positional, so the order operative, diagnostic, transaction must match
        // the EventObservers constructor.
        return EventObservers(
            registry.resolveService(ServiceKey("", OperativeEventObserver::class)) as OperativeEventObserver,
            registry.resolveService(ServiceKey("", DiagnosticEventObserver::class)) as DiagnosticEventObserver,
            registry.resolveService(ServiceKey("", TransactionEventObserver::class)) as TransactionEventObserver
        )
    }
}
