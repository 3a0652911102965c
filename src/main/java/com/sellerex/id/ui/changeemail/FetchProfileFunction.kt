/*
 * Exposes the shared profile service's deferred profile as a function from Unit, read on every
 * invoke.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import kotlinx.coroutines.Deferred

internal object FetchProfileFunction: (Unit) -> Deferred<IdProfile> {
    override fun invoke(p1: Unit): Deferred<IdProfile> = SupercellId.sharedServices.profile.profile
}
