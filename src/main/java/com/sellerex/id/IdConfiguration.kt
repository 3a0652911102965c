package com.sellerex.id

import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.JwtUtil
import com.sellerex.id.util.RemoteConfigurationKey
import java.text.Collator
import java.util.Date
import java.util.Locale

/**
 * Configuration data of current Id session.
 *
 * @property _gameAccountToken Game account token.
 * @property gameAccountNickname Game account nickname.
 * @property gameSeasonName Game season name.
 * @property gameSeasonStart Game season timestamp start.
 * @property gameSeasonEnd Game season timestamp end.
 * @property gameSeasonPassActive Game season pass active flag.
 * @property _isYoungPlayer Young player guarded flag.
 * @property language Game language shortcut.
 * @property game Game system name.
 * @property environment Game environment.
 * @property playerRegion Player region code.
 * @property gameHelpLink Game help link URL.
 * @property sfxEnabled Flag indicating whether SFXs should be played.
 * @property guestAccountEnabled Flag indicating whether guest accounts are enabled.
 * @property versionSuffix Custom version suffix of app.
 * @property productionScidEnabled  Flag indicating whether Id should be treat as production one.
 * @property useWebSocket Flag indicating whether WebSocket should be used on the connection.
 */
data class IdConfiguration(
        val _gameAccountToken: String,
        val gameAccountNickname: String,
        val gameSeasonName: String,
        val gameSeasonStart: Long,
        val gameSeasonEnd: Long,
        val gameSeasonPassActive: Boolean,
        val _isYoungPlayer: Boolean,
        val language: String,
        val game: String,
        val environment: String,
        val playerRegion: String?,
        val gameHelpLink: String?,
        val sfxEnabled: Boolean,
        val guestAccountEnabled: Boolean,
        val versionSuffix: String,
        val productionScidEnabled: Boolean,
        val useWebSocket: Boolean
) {

    /**
     * Id application.
     */
    val app = IdApp(game, environment)

    // Locale derived from the lowercased language code
    val locale: Locale by lazy {
        // Lowercasing with a fixed English locale keeps "EN" becoming "en" even when the device
        // default is, say, Turkish, which would lowercase "I" differently.
        val languageCode = language.lowercase(Locale.ENGLISH)
        // The game sends its own short codes; only these four are mapped, anything else goes
        // straight to Locale, e.g. "EN" becomes "en".
        when (languageCode) {
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "cnt" -> Locale.TRADITIONAL_CHINESE
            "kr" -> Locale.KOREAN
            "jp" -> Locale.JAPANESE
            else -> Locale(languageCode)
        }
    }

    // "game_name_<SYSTEM_NAME>" key used for localized name
    val gameLocalizedNameKey = "game_name_$game"

    /**
     * Looks up the localized name of the game and passes it to the callback.
     */
    fun gameLocalizedName(callback: (String) -> Unit) {
        SupercellId.sharedServices.localAssets.getString(gameLocalizedNameKey, callback)
    }

    /**
     * Game account token.
     */
    val gameAccountToken: String
        get() {
            // When remote configuration turns off young player mode, a young player's token is
            // hidden as an empty string.
            return if (_isYoungPlayer &&
                SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.DISABLE_YOUNG_PLAYER_MODE)) {
                ""
            } else {
                _gameAccountToken
            }
        }

    /**
     * Fetches localized name of the game when available.
     *
     * Will return an empty string if the localized name is not yet available.
     */
    val instantGameLocalizedName: String
        get() {
            // Returns an empty string rather than null while the asset is not loaded yet.
            return SupercellId.sharedServices.localAssets.instantString(gameLocalizedNameKey) ?: ""
        }

    /**
     * Fetches the season information if has one.
     * Will return null if there is no season available.
     */
    val season: IdSeason?
        get() {
            // A season exists only when it has a name; the timestamps are read as epoch
            // milliseconds.
            return if (gameSeasonName.isNotEmpty()) {
                IdSeason(Date(gameSeasonStart), Date(gameSeasonEnd))
            } else {
                null
            }
        }


    /**
     * Flag indicating game session should use WebSocket connection.
     */
    val webSocketEnabled: Boolean
        get() = useWebSocket ||
            SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.WEB_SOCKET_ENABLED)


    /**
     * Flag indicating game session should use WebSocket connection for notification delivery.
     */
    val webSocketNotificationsEnabled: Boolean
        get() = useWebSocket || webSocketEnabled &&
            SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.WEB_SOCKET_NOTIFICATIONS_ENABLED)


    /**
     * Flag indicating game should request presence WebSocket connection.
     */
    val webSocketPresenceEnable: Boolean
        get() = webSocketEnabled &&
            SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.WEB_SOCKET_PRESENCE_ENABLED)

    // True if a game account token is available
    val hasGameAccountToken: Boolean by lazy {
        // Computed once on first access, so later remote configuration changes do not update it,
        // unlike the gameAccountToken getter.
        gameAccountToken.isNotEmpty()
    }

    // Pid claim of the game account token
    val gameAccountPid: String? by lazy {
        // Reads the raw token, so the claim is available even when gameAccountToken is hidden;
        // null if there is no body or the claim is not a string.
        JwtUtil.getBody(_gameAccountToken)?.opt("pid") as? String
    }

    // Pt claim of the game account token
    val gameAccountPt: String? by lazy {
        JwtUtil.getBody(_gameAccountToken)?.opt("pt") as? String
    }

    /**
     * Checks young player guarded flag and remote configuration state.
     *
     * @return True if current player should be considered as guarded young player.
     */
    fun isYoungPlayer(): Boolean {
        val disableYoungPlayerGuard = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.DISABLE_YOUNG_PLAYER_MODE)
        // The remote flag always overrides the player's own young player flag.
        return _isYoungPlayer && !disableYoungPlayerGuard
    }

    companion object {
        /**
         * Lets Java call it as a static getter. It has an empty token, no season and the "en"
         * locale.
         */
        @JvmStatic
        val NONE = IdConfiguration("", "", "", 0, 0, false, false,
            "EN", "", "", null, "", false, false, "",
            productionScidEnabled = false,
            useWebSocket = false
        )
    }

    /**
     * Provides collator for current locale to be used with game specific string
     * comparison.
     */
    val collator: Collator by lazy {
        Collator.getInstance(locale).apply {
            // Secondary strength ignores case but keeps accents, so "a" equals "A" but not "á".
            strength = Collator.SECONDARY
        }
    }

    // True if text direction is RTL
    private val rtl: Boolean by lazy {
        // Direction follows the game language, not the device setting.
        TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    /**
     * True if text direction is RTL.
     */
    fun isRTL(): Boolean = rtl
}
