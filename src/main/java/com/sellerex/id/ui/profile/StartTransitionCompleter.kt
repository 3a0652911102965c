/*
 * A callable that completes the coordinator's startTransition with Unit, whatever exception it
 * receives.
 */
package com.sellerex.id.ui.profile

object StartTransitionCompleter : (NewGameTransitionCoordinator, Exception) -> Unit {

    override fun invoke(coordinator: NewGameTransitionCoordinator, exception: Exception) {
        coordinator.startTransition.complete(Unit)
    }
}
