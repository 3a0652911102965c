/*
 * Flattens a nested remote configuration JSON into one flat object and wraps it as a
 * RemoteConfiguration, while the enum pairs each setting with the JSON key it is stored under.
 * parseRemoteConfiguration calls interpretConf, which walks the tree through updateTempConf. The
 * walk enters only sections that apply to this client: Android, portraits, the current region or
 * the configured game. A value nested deeper overrides the same key found higher up.
 */
package com.sellerex.id.util

import android.util.Log
import com.sellerex.id.SupercellId
import org.json.JSONException
import org.json.JSONObject

enum class RemoteConfigurationKey(val key: String) {
    MAINTENANCE                 ("maintenance"),
    FRIENDS_CACHE_LIFETIME      ("friendsCacheTime"),
    FRIENDS_REFRESH_RATE        ("friendsRefreshRate"),
    SHOP_ITEMS_CACHE_LIFETIME   ("shopItemsCacheTime"),
    NOTIFICATION_AUTO_DISMISS_DELAY("notificationAutoDismissDelay"),
    SHOP_ITEMS_AUTO_CLAIM_DELAY("shopItemsAutoClaimDelay"),
    SHOW_GAME_PASS("showGamePass"),
    MAX_PASSES("maxPasses"),
    SHOW_GAME_REWARD("showGameReward"),
    SHOW_GAME_FRIENDS_RANKING("showGameFriendsRanking"),
    SHOW_GAME_DONATE_PASS("showGameDonatePass"),
    REMOTE_CONF_KEY_SSO_ENABLED("ssoLogin"),
    WEB_SOCKET_ENABLED("webSocket"),
    WEB_SOCKET_NOTIFICATIONS_ENABLED("webSocketNotifications"),
    WEB_SOCKET_PRESENCE_ENABLED("webSocketPresence"),
    FLAG_REGIONS("flagRegions"),
    SMS_REGIONS("smsRegions"),
    CROSS_GAME_INVITE_TO_PLAY_GAMES("crossGameInviteToPlay"),
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),
    ACCOUNT_BATCH_GET_LIMIT("accountBatchGetLimit"),
    FRIENDS_RESPOND_REQUEST_LIMIT("friendsRespondRequestLimit"),
    PROFILES_LIST_LIMIT("profilesListLimit"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_YOUNG_PLAYER_MODE("disableYP"),
    YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED("YPUploads"),
    SHOW_NOT_CONNECTED_INGAME_FRIENDS("showNotConnectedIngameFriends"),
    SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED("showNotificationFacebookWillBeRemoved"),
    ALLOW_UPLOADING_PROFILE_IMAGES("allowUploadingProfileImages"),
    UPLOAD_STATUS_REFRESH_RATE("uploadStatusRefreshRate"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts"),
    HIDE_NOT_CONNECTED_GAMES("hideNotConnectedGames"),
    BACKGROUND_TIMEOUT("backgroundTimeout"),
    EMAIL_CHANGE("showEmailChange"),
    SHOW_ACCOUNT_PROTECTION("showAccountProtection"),
    ACCOUNT_PROTECTION_DEACTIVATE_ENABLED("accountProtectionDeactivate");

    companion object {

        /**
         * Each key is first collected as a (depth, value) pair so that depths can be compared
         * during the walk; only the values are copied into the result. With a current region of
         * eu, the section that matches is "region-eu".
         */
        private fun interpretConf(conf: JSONObject): JSONObject {
            val tmpConf = mutableMapOf<String, Pair<Int, Any?>>()
            updateTempConf(tmpConf, conf, 0, "region-${SupercellId.currentRegion}")

            val interpretedConf = JSONObject()
            tmpConf.forEach { interpretedConf.put(it.key, it.value.second) }

            return interpretedConf
        }

        /**
         * Walks one level of conf and recurses into matching sections with depth + 1, writing
         * every non-object value into tmpConf.
         */
        private fun updateTempConf(tmpConf: MutableMap<String, Pair<Int, Any?>>, conf: JSONObject, depth: Int, region: String) {
            for (key in conf.keys()) {
                val value = conf[key]
                if (value is JSONObject) {
                    // Section names match case-insensitively. A nested object under any other key
                    // is skipped entirely, and its contents never reach the result.
                    if (
                        key.equals("Android", ignoreCase = true)
                        || key.equals("portraits", ignoreCase = true)
                        || key.equals(region, ignoreCase = true)
                        || key.equals(SupercellId.sharedServices.configuration.game, ignoreCase = true)
                    ) {
                        updateTempConf(tmpConf, value, depth + 1, region)
                    }
                } else {
                    // A missing key counts as depth -1, so a top-level value is always stored.
                    // Example: top-level maxPasses 3 (depth 0) and Android.maxPasses 5 (depth 1)
                    // give 5. At equal depth the comparison is false, so the value visited first
                    // by keys() is kept.
                    if ((tmpConf[key]?.first ?: -1) < depth) {
                        tmpConf[key] = Pair(depth, value)
                    }
                }
            }
        }

        /**
         * Only JSONException is caught; it is logged and turned into null, and any other exception
         * propagates to the caller.
         */
        internal fun parseRemoteConfiguration(json: JSONObject, version: String): RemoteConfiguration? {
            return try {
                val interpretedConf = interpretConf(json)
                RemoteConfiguration(interpretedConf, version)
            } catch (e: JSONException) {
                Log.w("RemoveConfiguration", "failed to parse", e)
                null
            }
        }
    }
}
