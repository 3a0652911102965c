/*
 * Supplies the GetTransactionData interface as its Android implementation,
 * GetAndroidTransactionData, built from a GetByteStringId taken from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.GetAndroidTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionData

import kotlin.jvm.functions.Function0

internal class GetTransactionDataProvider(private val registry: ServicesRegistry) : Function0<GetTransactionData> {
    override fun invoke(): GetTransactionData {
        // Callers receive only the interface type, so the concrete class can change here without
        // touching them.
        return GetAndroidTransactionData(
            registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId
        )
    }
}
