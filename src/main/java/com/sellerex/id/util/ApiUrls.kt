/*
 * Picks the base URLs for every backend service once, at construction. A system property, when
 * set, overrides all hosts; otherwise productionScidEnabled chooses production hosts over staging
 * ones. Every branch of init assigns each val, which Kotlin requires for these uninitialized vals
 * to compile.
 */
package com.sellerex.id.util

internal data class ApiUrls(val productionScidEnabled: Boolean) {
    val ingameAccountApiUrl: String
    val ingameSettingsApiUrl: String
    val eventApiUrl: String
    val socialApiUrl: String
    val presenceApiUrl: String
    val inventoryApiUrl: String
    val accountApiUrl: String
    val assetsUrl: String
    val webSocketUrl: String

    init {
        // One setting points every host at another server (a stand-in on this machine); unset, the code's own hosts.
        val host = System.getProperty("com.sellerex.id.host")
        // The property wins over productionScidEnabled, which is only read when the property is
        // unset.
        if (host != null) {
            // The host is prefixed exactly as given, so a trailing slash on it yields a doubled
            // slash before each path.
            ingameAccountApiUrl = "$host/api/ingame/account"
            ingameSettingsApiUrl = "$host/api/ingame/account"
            eventApiUrl = "$host/api/event"
            socialApiUrl = "$host/api/social"
            presenceApiUrl = "$host/api/presence"
            inventoryApiUrl = "$host/api/inventory"
            accountApiUrl = "$host/api/account"
            assetsUrl = "$host/assets"
            webSocketUrl = host.replaceFirst("https", "wss") + "/ws"
        } else if (productionScidEnabled) {
            ingameAccountApiUrl = "https://id.platform.example/api/ingame/account"
            ingameSettingsApiUrl = "https://id.platform.example/api/ingame/account"
            eventApiUrl = "https://id.platform.example/api/event"
            socialApiUrl = "https://id.platform.example/api/social"
            presenceApiUrl = "https://id.platform.example/api/presence"
            inventoryApiUrl = "https://id.platform.example/api/inventory"
            accountApiUrl = "https://id.platform.example/api/account"
            // Assets come from a separate CDN host here, whereas the override branch serves them
            // from the API host.
            assetsUrl = "https://cdn.id.platform.example/assets"
            webSocketUrl = "wss://id.platform.example/ws"
        } else {
            ingameAccountApiUrl = "https://staging.nonprod.id.platform.example/api/ingame/account"
            ingameSettingsApiUrl = "https://staging.nonprod.id.platform.example/api/ingame/account"
            eventApiUrl = "https://staging.nonprod.id.platform.example/api/event"
            socialApiUrl = "https://staging.nonprod.id.platform.example/api/social"
            presenceApiUrl = "https://staging.nonprod.id.platform.example/api/presence"
            inventoryApiUrl = "https://staging.nonprod.id.platform.example/api/inventory"
            accountApiUrl = "https://staging.nonprod.id.platform.example/api/account"
            assetsUrl = "https://cdn.staging.nonprod.id.platform.example/assets"
            webSocketUrl = "wss://staging.nonprod.id.platform.example/ws"
        }
    }
}
