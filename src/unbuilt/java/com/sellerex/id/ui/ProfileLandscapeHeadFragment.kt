package com.sellerex.id.ui

import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.settings.SettingsFragment

/**
 * Reuses the bottom back stack entry when it is already a messages entry, keeping its state.
 * Otherwise, or on an empty stack, it resets to a new entry.
 */
internal fun MainActivity.resetToMessages() {
    val backStackEntry =
        backStackEntries.firstOrNull() as? MessagesFragment.BackStackEntry
            ?: MessagesFragment.BackStackEntry()
    resetTo(backStackEntry)
}

/**
 * Same as resetToMessages, for the profile entry.
 */
internal fun MainActivity.resetToProfile() {
    val backStackEntry =
        backStackEntries.firstOrNull() as? ProfileFragment.BackStackEntry
            ?: ProfileFragment.BackStackEntry()
    resetTo(backStackEntry)
}

/**
 * Same as resetToMessages, for the settings entry.
 */
internal fun MainActivity.resetToSettings() {
    val backStackEntry =
        backStackEntries.firstOrNull() as? SettingsFragment.BackStackEntry
            ?: SettingsFragment.BackStackEntry()
    resetTo(backStackEntry)
}
