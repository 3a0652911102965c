/*
 * Shows one game's page for a profile, taking the profile and game name from a back-stack entry
 * and building a list of rows that GameAdapter binds into a RecyclerView. The list holds an
 * optional landscape banner, the header, an optional reward, a season and passes section, and a
 * friends ranking section. updateRows rebuilds the list whenever shop data or friend ranking
 * results arrive, through subscriptions added in onViewCreated and removed in onDestroyView.
 * Lighter state (friendsPlay, shopResult, gameLogoAlpha) is read by each holder's onUpdate
 * callback, and the fragment calls the adapter's notifyObservers after changing it without
 * building new rows. Friend rows first appear without scores and are rebuilt once public profiles
 * have been fetched.
 */
package com.sellerex.id.ui.game

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdGame
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.game.donate.DonateFragment
import com.sellerex.id.ui.game.donate.donationSentOrInProgress
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyEndsIn
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.then
import com.sellerex.id.util.setPaddingInsetUpdater
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.PassesView
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The list is built only when the profile contains a game whose name equals gameName. Otherwise
 * onViewCreated leaves the list empty and onResume shows a generic error popup, then goes back.
 */
internal class GameFragment : BaseFragment() {

    /**
     * Identifies the page by profile and game name, and either may be null. The Parcel constructor
     * reads profile first and then gameName, which is the same order writeToParcel writes them, so
     * the two must change together.
     */
    data class BackStackEntry(
        val profile: IdProfile?,
        val gameName: String?
    ) : BackStack.Entry(), KParcelable {
        override val slideOnEnter = true
        override val bodyFragmentClass = GameFragment::class.java
        /**
         * Mobile landscape uses the profile's landscape head. Every other layout uses this file's
         * HeadFragment, which shows only the game logo.
         */
        override fun headFragmentClass(mainActivity: MainActivity) =
            if (mainActivity.resources.isMobileLandscape) ProfileLandscapeHeadFragment::class.java else HeadFragment::class.java
        override fun navigationFragmentClass(mainActivity: MainActivity) =
            if (mainActivity.resources.isMobileLandscape) LandscapeBackNavigationFragment::class.java else BackNavigationFragment::class.java
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) =
            !mainActivity.resources.isMobileLandscape
        /**
         * Height is the top margin plus either the profile page's narrow head height on small
         * screens or the shared wide height, then rounded. For example, a margin of 24 with a
         * height of 180.4 gives 204.
         */
        override fun headHeight(
            mainActivity: MainActivity,
            availableHeight: Int,
            headTopMargin: Int,
            headBottomMargin: Int
        ): Int {
            val resources = mainActivity.resources
            val height = if (resources.isSmallScreen) ProfileFragment.BackStackEntry.narrowHeight else HeadFragments.wideHeight
            return headTopMargin + height.roundToInt()
        }
        /**
         * Uses the same width calculation as ProfileLandscapeHeadFragment, and panelLeftMargin
         * below does the same for the panel's left margin.
         */
        override fun headWidth(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            diffHeight: Int
        ): Int {
            return ProfileLandscapeHeadFragment.headWidth(windowWidth, windowHeight, diffHeight)
        }
        override fun panelLeftMargin(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            diffHeight: Int
        ): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(windowWidth, windowHeight, diffHeight)
        }
        override fun headBackgroundImageSrcKey(mainActivity: MainActivity): String? {
            // A null result in landscape means no head background image. Otherwise the key is
            // built by string templating, so gameName "x" gives "gp_head_bg_x.png", and a null
            // gameName puts the text "null" into the key.
            return if (mainActivity.resources.isMobileLandscape) null else "gp_head_bg_${gameName}.png"
        }
        /**
         * Must read the fields in exactly the order writeToParcel writes them: profile first, then
         * gameName.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(IdProfile::class.java.classLoader),
                parcel.readString()){
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeParcelable(profile, i)
            parcel.writeString(gameName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source)
                }

                override fun newArray(n: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(n)
                }

            }
        }
    }

    /**
     * Head used outside mobile landscape. It shows one logo image chosen by the game name from the
     * back-stack entry.
     */
    class HeadFragment : BaseFragment() {

        /**
         * Resolved on first access, which happens in onViewCreated when the logo key is built.
         */
        private val gameName by lazy { backStackEntry<BackStackEntry>()?.gameName }

        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_game_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<ImageView>(R.id.head_logo).setSrcKey("gp_head_logo_${gameName}.png")
        }
    }

    /**
     * Binds every Row kind this page uses, choosing the branch by comparing against singleton rows
     * or by type checks. The game is fixed at construction, so connection state, username and
     * season pass state stay as they were when the adapter was created. Values that change later
     * are read from the fragment inside onUpdate callbacks.
     */
    class GameAdapter(
        fragment: GameFragment,
        data: List<Row>,
        val game: IdGame
    ) : FragmentRowAdapter<GameFragment>(fragment, data) {
        /**
         * Holds the digit count and pixel width of the last measurement. Starting at (0, 0) means
         * a digit count of 0 returns width 0 without measuring anything.
         */
        private var cachedScoreWidth: Pair<Int, Int> = Pair(0, 0)

        /**
         * Runs on every layout of the logo container, so the pivot follows the logo's current
         * size. The 1.25 and 0.75 scales set in the banner binding depend on this pivot.
         */
        private val logoPivotUpdater = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            // scale the logo from its bottom center
            val logo = v.findViewById<ImageView>(R.id.logo)
            logo.pivotX = logo.width / 2f
            logo.pivotY = logo.height.toFloat()
        }

        private val gameName = game.name
        /**
         * Three states: the game's own flag wins when present. Otherwise the configuration's flag
         * is used, but only when the configuration names this game and has a season. Otherwise the
         * value is null, and the season row then hides its icon and active label.
         */
        private val seasonPassActive: Boolean? =
            game.seasonPassActive ?: if (SupercellId.sharedServices.configuration.game == gameName &&
                    SupercellId.sharedServices.configuration.season != null) {
                SupercellId.sharedServices.configuration.gameSeasonPassActive
            } else {
                null
            }

        /**
         * Minimum width is the measured width of scoreDigits zeros, rounded up, so every score in
         * the ranking gets the same column width. Only the last digit count is cached. All rows
         * built in one ranking share the same scoreDigits, so repeated binds reuse that single
         * measurement, for both the friend and own score views.
         */
        private fun getScoreMinWidth(textView: TextView, scoreDigits: Int): Int {
            if (cachedScoreWidth.first == scoreDigits) {
                return cachedScoreWidth.second
            }
            // Builds exactly scoreDigits zeros, for example 4 gives "0000".
            val chars = (0..scoreDigits - 1).map { "0" }.joinToString("")
            val charsWidth = ceil(textView.paint.measureText(chars)).toInt()
            cachedScoreWidth = Pair(scoreDigits, charsWidth)
            return cachedScoreWidth.second
        }

        /**
         * Loads drawables by asset key from local assets. The onLoaded callback can fire after the
         * holder has been rebound, which is why the callers below check a weak holder reference
         * and the holder's current item.
         */
        private val iconCache = VariantCache<Drawable> { key, onLoaded ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ -> onLoaded(drawable) }
        }

        /**
         * Each holder whose content depends on fragment state stores that logic in holder.onUpdate
         * and invokes it once immediately with nulls for the initial state. The stored callback
         * reads the fragment's fields each time it runs, so running it again refreshes the row.
         */
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val f = holder.containerView
            if (item == BannerRow) {
                // Removing the listener before adding it keeps a recycled holder from collecting
                // duplicate listeners across binds.
                f.findViewById<FrameLayout>(R.id.logo_container).removeOnLayoutChangeListener(logoPivotUpdater)
                f.findViewById<FrameLayout>(R.id.logo_container).addOnLayoutChangeListener(logoPivotUpdater)
                f.findViewById<ImageView>(R.id.logo_background).setSrcKey("gp_head_bg_${gameName}.png")
                f.findViewById<ImageView>(R.id.logo).setSrcKey("gp_head_logo_${gameName}.png")
                // A null isConnected counts as not connected. Connected games hide the tall guide
                // and enlarge the logo to 1.25, while other games show the guide and shrink the
                // logo to 0.75.
                if (game.isConnected == true) {
                    f.findViewById<Space>(R.id.logo_tall_guide).visibility = View.GONE
                    f.findViewById<ImageView>(R.id.logo).scaleX = 1.25f
                    f.findViewById<ImageView>(R.id.logo).scaleY = 1.25f
                } else {
                    f.findViewById<Space>(R.id.logo_tall_guide).visibility = View.VISIBLE
                    f.findViewById<ImageView>(R.id.logo).scaleX = 0.75f
                    f.findViewById<ImageView>(R.id.logo).scaleY = 0.75f
                }
            }
            else if (item == HeaderRow) {
                if (game.isConnected == true) {
                    if (game.username != null) {
                        // Prefers the player's in-game username and falls back to the localized
                        // game name.
                        f.findViewById<TextView>(R.id.systemNicknameLabel).text = game.username
                    } else {
                        f.findViewById<TextView>(R.id.systemNicknameLabel).setTextKey("game_name_${gameName}")
                    }

                    // For a connected game, only the icon alpha depends on fragment state.
                    holder.onUpdate = { _, _ ->
                        f.findViewById<ImageView>(R.id.systemImageView).alpha = this.fragment.gameLogoAlpha
                    }
                    holder.onUpdate?.invoke(null, null)

                    if (game.progress != null) {
                        // Progress entries become template variables keyed by 1-based position.
                        // For example, progress [12, 340] becomes "1" to 12 and "2" to 340 for the
                        // level text.
                        val levelVars = game.progress!!.mapIndexed { i, v -> (i + 1).toString() to v }.toMap()
                        f.findViewById<TextView>(R.id.systemLevelLabel).setTextKey("player_level_info_full_$gameName", levelVars)
                        f.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                    } else {
                        f.findViewById<TextView>(R.id.systemLevelLabel).text = null
                        f.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    }
                    // The Play button appears only when the configured host game is a different
                    // game and a deep link exists. Otherwise the button is GONE.
                    if (SupercellId.sharedServices.configuration.game != gameName && game.deepLink != null) {
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.VISIBLE
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setTextKey("account_games_info_play")
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setOnClickListener {
                            // mainActivity can be null once the fragment is detached. In that case
                            // nothing opens, but the click is still tracked.
                            val mainActivity = fragment.mainActivity
                            if (mainActivity != null) {
                                mainActivity.openUrl(game.deepLink)
                            }
                            SupercellId.sharedServices.analytics.trackEvent("Game ${game.analyticsName}", "click", "Play")
                        }
                    } else {
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.GONE
                    }
                    // The description block is shown only for games that are not connected.
                    f.findViewById<Group>(R.id.descriptionGroup).visibility = View.GONE
                } else {
                    // For a game that is not connected, the level label shows how many friends
                    // play it instead of a level.
                    f.findViewById<TextView>(R.id.systemNicknameLabel).setTextKey("game_name_${gameName}")
                    holder.onUpdate = { _, _ ->
                        val friendsPlay = this.fragment.friendsPlay
                        if (friendsPlay > 0) {
                            // For example, 1 friend selects the singular key, 3 selects the plural
                            // key with count "3", and 0 hides the label.
                            f.findViewById<TextView>(R.id.systemLevelLabel).setTextKey(
                                if (friendsPlay == 1) "account_games_info_friend_plays" else "account_games_info_friends_play",
                                mapOf("count" to friendsPlay.toString()))
                            f.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                        } else {
                            f.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                        }
                        f.findViewById<ImageView>(R.id.systemImageView).alpha = this.fragment.gameLogoAlpha
                    }
                    holder.onUpdate?.invoke(null, null)
                    if (game.appStoreLink != null) {
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.VISIBLE
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setTextKey("account_games_info_play")
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setOnClickListener {
                            val mainActivity = fragment.mainActivity
                            if (mainActivity != null) {
                                mainActivity.openUrl(game.appStoreLink)
                            }
                            SupercellId.sharedServices.analytics.trackEvent("Game ${game.analyticsName}", "click", "Play")
                        }
                    } else {
                        // INVISIBLE, unlike the GONE used in the connected branch, still takes up
                        // layout space.
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.INVISIBLE
                    }
                    f.findViewById<TextView>(R.id.descriptionLabel).setTextKey("account_game_description_${gameName}")
                    f.findViewById<ImageView>(R.id.descriptionLogo).setSrcKey("logo_small_$gameName.png")
                    f.findViewById<Group>(R.id.descriptionGroup).visibility = View.VISIBLE
                }

                f.findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_${gameName}.png")
                val systemImageView = f.findViewById<ImageView>(R.id.systemImageView)
                // complete on a CompletableDeferred that is already completed returns false and
                // changes nothing, so only the first laid-out frame is kept until onDestroyView
                // replaces the deferred.
                systemImageView.afterLaidOut {
                    // the logo frame is available once the icon has been laid out
                    fragment.gameLogoFrameOnScreen.complete(systemImageView.frameOnScreen)
                }

            }
            else if (item == RewardRow) {
                f.findViewById<TextView>(R.id.rewardHeader).setTextKey("account_game_reward")
                f.findViewById<ImageView>(R.id.rewardImage).setSrcKey("reward_logo_${gameName}.png")
                f.findViewById<TextView>(R.id.rewardTitle).setTextKey("account_game_reward_title_${gameName}")
                f.findViewById<TextView>(R.id.rewardDescription).setTextKey("account_game_reward_description_${gameName}")
            }
            else if (item == PassesHeaderRow) {
                f.findViewById<TextView>(R.id.gamePassesHeader).setTextKey("account_game_pass_header_${gameName}")
            }
            else if (item is SeasonRow) {
                // Corner rounding comes from this row's position in the adapter's current data,
                // and the horizontal list padding is passed as the side margin.
                val margin = f.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                f.findViewById<ConstraintLayout>(R.id.seasonContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        margin
                )
                val season = item.season
                // true shows the gold pass styling. false shows the inactive icon and not-active
                // label in gray. null hides the icon and label and keeps the gray inactive
                // styling.
                if (seasonPassActive == true) {
                    f.findViewById<ImageView>(R.id.seasonIcon).setSrcKey("pass_${gameName}.png")
                    f.findViewById<TextView>(R.id.seasonActive).setTextKey("account_game_pass_season_active_${gameName}")
                    val textColor = ContextCompat.getColor(f.context, R.color.text_gold)
                    f.findViewById<TextView>(R.id.seasonDescription).setTextColor(textColor)
                    f.findViewById<TextView>(R.id.seasonActive).setTextColor(textColor)
                    f.findViewById<TextView>(R.id.seasonEnds).setTextColor(textColor)
                    f.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable = ContextCompat.getDrawable(f.context, R.drawable.season_background)
                } else if (seasonPassActive == false) {
                    f.findViewById<ImageView>(R.id.seasonIcon).setSrcKey("pass_inactive_${gameName}.png")
                    f.findViewById<TextView>(R.id.seasonActive).setTextKey("account_game_pass_season_not_active_${gameName}")
                    f.findViewById<ImageView>(R.id.seasonIcon).visibility = View.VISIBLE
                    f.findViewById<TextView>(R.id.seasonActive).visibility = View.VISIBLE
                    val textColor = ContextCompat.getColor(f.context, R.color.gray40)
                    f.findViewById<TextView>(R.id.seasonDescription).setTextColor(textColor)
                    f.findViewById<TextView>(R.id.seasonActive).setTextColor(textColor)
                    f.findViewById<TextView>(R.id.seasonEnds).setTextColor(textColor)
                    f.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable = ContextCompat.getDrawable(f.context, R.drawable.season_background_inactive)
                } else {
                    f.findViewById<ImageView>(R.id.seasonIcon).visibility = View.GONE
                    f.findViewById<TextView>(R.id.seasonActive).visibility = View.GONE
                    val textColor = ContextCompat.getColor(f.context, R.color.gray40)
                    f.findViewById<TextView>(R.id.seasonDescription).setTextColor(textColor)
                    f.findViewById<TextView>(R.id.seasonActive).setTextColor(textColor)
                    f.findViewById<TextView>(R.id.seasonEnds).setTextColor(textColor)
                    f.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable = ContextCompat.getDrawable(f.context, R.drawable.season_background_inactive)
                }

                f.findViewById<TextView>(R.id.seasonEnds).setTextKeyEndsIn(season.end)
                // Hours come from integer division, so partial hours are dropped. For example, a
                // 30-day season gives a max of 720, and a point 36.5 hours after the start gives
                // 36.
                val maxHours = ((season.end.time - season.start.time) / (60 * 60 * 1000L)).toInt()
                val hoursElapsed = ((Calendar.getInstance().timeInMillis - season.start.time) / (60 * 60 * 1000L)).toInt()
                // Clamps progress to 0..maxHours. Before the season starts the value is 0, and
                // after it ends the value is maxHours.
                val progress = if (hoursElapsed < 0) 0 else if (hoursElapsed > maxHours) maxHours else hoursElapsed
                f.findViewById<ProgressBar>(R.id.seasonProgress).max = maxHours
                f.findViewById<ProgressBar>(R.id.seasonProgress).progress = progress

            }
            else if (item is PassesRow) {
                val margin = f.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                f.findViewById<ConstraintLayout>(R.id.passesContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        margin
                )
                // The count of inventory items drives both the icon strip and the label. A count
                // of 1 uses the singular key, and any other count uses the plural key.
                val passesCount = item.passes.size
                f.findViewById<PassesView>(R.id.passesIcons).spacing = 4.dp.roundToInt()
                f.findViewById<PassesView>(R.id.passesIcons).count = passesCount
                f.findViewById<PassesView>(R.id.passesIcons).srcKey = "pass_${gameName}.png"
                val passesLabelKey =
                        if (passesCount == 1) "account_game_pass_count_one_$gameName" else "account_game_pass_count_$gameName"
                f.findViewById<TextView>(R.id.passesLabel).setTextKey(passesLabelKey, mapOf("count" to passesCount.toString()))
                val maxPasses = SupercellId.getRemoteConfigurationLongOrNull(
                        RemoteConfigurationKey.MAX_PASSES, gameName
                )
                // A missing maximum leaves the tag's visibility as it already is. With a maximum
                // of 5, holding 5 or more passes shows the inventory-full tag.
                if (maxPasses != null) {
                    f.findViewById<TextView>(R.id.inventoryFullTagLabel).visibility =
                            if (passesCount >= maxPasses) View.VISIBLE else View.GONE
                }

                // The activate section appears only when the pass is known to be inactive and a
                // deep link to activate it exists.
                val showActivate = seasonPassActive == false && game.seasonPassDeepLink != null

                f.findViewById<TextView>(R.id.activateLabel).setTextKey("account_game_pass_activate_${gameName}")
                f.findViewById<Group>(R.id.activateGroup).visibility =
                        if (showActivate) View.VISIBLE else View.GONE

                // The listener is attached whenever the link exists, even while the activate group
                // is hidden.
                if (game.seasonPassDeepLink != null) {
                    f.findViewById<WidthAdjustingMultilineButton>(R.id.activateButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Game ${game.analyticsName}", "click", "Activate")
                        val mainActivity = fragment.mainActivity
                        if (mainActivity != null) {
                            mainActivity.openUrl(game.seasonPassDeepLink)
                        }
                    }
                }

                // The donate area appears only when donation is enabled for this game and at least
                // one friend plays it. Inside that area, either the donate button with its label
                // or the cannot-donate label is shown, depending on whether any pass in the row
                // can be donated.
                holder.onUpdate = { _, _ ->
                    if (this.fragment.showDonate && this.fragment.friendsPlay > 0) {
                        f.findViewById<View>(R.id.donateDivider).visibility = View.VISIBLE
                        f.findViewById<Space>(R.id.donateGuide).visibility = View.VISIBLE
                        val canDonate = item.passes.any { it.canDonate }
                        f.findViewById<TextView>(R.id.donateLabel).setTextKey("account_game_pass_donate_$gameName")
                        f.findViewById<TextView>(R.id.donateLabel).visibility = if (canDonate) View.VISIBLE else View.GONE
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener {
                            val mainActivity = fragment.mainActivity
                            if (mainActivity != null) {
                                // Opens the donate page for this game's system.
                                mainActivity.push(DonateFragment.BackStackEntry(game.system))
                            }
                        }
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).visibility = if (canDonate) View.VISIBLE else View.GONE
                        f.findViewById<TextView>(R.id.cannotDonateLabel).setTextKey("account_game_pass_cannot_donate_$gameName")
                        f.findViewById<TextView>(R.id.cannotDonateLabel).visibility = if (canDonate) View.GONE else View.VISIBLE
                    } else {
                        f.findViewById<View>(R.id.donateDivider).visibility = View.GONE
                        f.findViewById<Space>(R.id.donateGuide).visibility = View.GONE
                        f.findViewById<TextView>(R.id.donateLabel).visibility = View.GONE
                        f.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).visibility = View.GONE
                        f.findViewById<TextView>(R.id.cannotDonateLabel).visibility = View.GONE
                    }
                }
                holder.onUpdate?.invoke(null, null)

            }
            else if (item is FriendRow) {
                // Friend rows use no side margin, unlike the season and passes rows.
                f.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        0
                )

                f.findViewById<ShapeableImageView>(R.id.friendImageView)
                        .setProfileImage(item.image)
                // Falls back to the tag when the friend has no name, and the gray text color marks
                // that fallback.
                f.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                f.findViewById<TextView>(R.id.friendNameLabel)
                        .setTextColor(ContextCompat.getColor(f.context, if (item.name != null) R.color.black else R.color.gray40))
                val gameNickname = item.gameNickname
                // Recomputed on each update because shopResult can change after binding. A pending
                // donation to this friend wins over the game nickname. With neither, the game name
                // container is hidden.
                holder.onUpdate = { _, _ ->
                    val scid = item.account.scid
                    val donationPending = if (scid != null) {
                        this.fragment.shopResult?.let { shopResult ->
                            shopResult.donationSentOrInProgress(gameName, scid)
                        }
                    } else {
                        null
                    }
                    if (donationPending == true) {
                        // The weak reference keeps the icon load from holding the holder. The item
                        // check drops a late icon when the holder has since been rebound to
                        // another row.
                        val weak = WeakReference(holder)
                        f.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextKey("account_donate_friend_pending_donate") { it }
                        f.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(f.context, R.color.text_gold))
                        f.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                        iconCache.get("pass_${gameName}.png") { drawable ->
                            val holder = weak.get() ?: return@get
                            if (holder.item == item) {
                                f.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                            }
                        }
                    } else if (gameNickname != null) {
                        val weak = WeakReference(holder)
                        // This branch can follow the pending-donation branch on the same holder,
                        // which set the label by key, so that key is cleared before plain text is
                        // assigned.
                        f.findViewById<TextView>(R.id.friendPlayingNameLabel).clearPendingTextKey()
                        f.findViewById<TextView>(R.id.friendPlayingNameLabel).text = gameNickname
                        f.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(ContextCompat.getColor(f.context, R.color.gray60))
                        f.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                        iconCache.get("AppIcon_${gameName}.png") { drawable ->
                            val holder = weak.get() ?: return@get
                            if (holder.item == item) {
                                f.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                            }
                        }
                    } else {
                        f.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                    }
                }
                holder.onUpdate?.invoke(null, null)
                // A null score hides the score container entirely. When present, the column's
                // minimum width is taken from item.scoreDigits.
                val score = item.score
                if (score != null) {
                    f.findViewById<TextView>(R.id.scoreTextView).text = score.toString()
                    f.findViewById<TextView>(R.id.scoreTextView).minimumWidth = getScoreMinWidth(
                            f.findViewById<TextView>(R.id.scoreTextView), item.scoreDigits
                    )
                    f.findViewById<ImageView>(R.id.scoreIconView).setSrcKey("score_icon_${gameName}.png")
                    f.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                } else {
                    f.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                }
                // Tapping a friend opens their public profile using the account, name, image and
                // relationship carried by the row.
                f.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                    val mainActivity = fragment.mainActivity
                    if (mainActivity != null) {
                        mainActivity.push(
                                PublicProfileFragment.BackStackEntry(
                                        null,
                                        item.account,
                                        item.name,
                                        item.image,
                                        item.relationship,
                                        false,
                                        null
                                )
                        )
                    }
                }

            }
            else if (item is OwnRow) {
                // Tag 1 puts this row last in the RecyclerView's drawing-order callback, which
                // sorts children by this tag (defaulting to 0), so this row is drawn on top of its
                // neighbours.
                f.setTag(R.id.zorder_tag_id, 1)
                f.findViewById<MyAvatarView>(R.id.ownImageView)
                        .setProfileImage(item.image)
                f.findViewById<TextView>(R.id.ownNameLabel).text = item.name ?: item.tag
                f.findViewById<TextView>(R.id.ownNameLabel)
                        .setTextColor(ContextCompat.getColor(f.context, if (item.name != null) R.color.black else R.color.gray40))
                val gameNickname = item.gameNickname
                // The own row has no onUpdate because nothing in it depends on later fragment
                // state.
                if (gameNickname != null) {
                    f.findViewById<TextView>(R.id.ownPlayingNameLabel).text = gameNickname
                    f.findViewById<LinearLayout>(R.id.ownGameNameContainer).visibility = View.VISIBLE
                    val holderRef = WeakReference(holder)
                    iconCache.get("AppIcon_${gameName}.png") { drawable ->
                        val holder = holderRef.get() ?: return@get
                        if (holder.item == item) {
                            f.findViewById<ImageView>(R.id.ownGameIconView).setImageDrawable(drawable)
                        }
                    }
                } else {
                    f.findViewById<LinearLayout>(R.id.ownGameNameContainer).visibility = View.GONE
                }

                val score = item.score
                if (score != null) {
                    f.findViewById<TextView>(R.id.ownScoreTextView).text = score.toString()
                    f.findViewById<TextView>(R.id.ownScoreTextView).minimumWidth = getScoreMinWidth(
                            f.findViewById<TextView>(R.id.ownScoreTextView), item.scoreDigits
                    )
                    f.findViewById<ImageView>(R.id.ownScoreIconView).setSrcKey("score_icon_${gameName}.png")
                    f.findViewById<LinearLayout>(R.id.ownScoreContainer).visibility = View.VISIBLE
                } else {
                    f.findViewById<LinearLayout>(R.id.ownScoreContainer).visibility = View.GONE
                }

            }
            else if (item is ErrorRow) {
                f.setPaddingInsetUpdater(12, false, R.id.body)

                // The margins are changed in place on the existing layout params, so requestLayout
                // is needed for them to take effect.
                f.findViewById<LinearLayout>(R.id.errorContainer).apply {
                    this.marginLayoutParams?.topMargin = 0
                    this.marginLayoutParams?.bottomMargin =
                            context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    this.requestLayout()
                }

                f.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("Game ${game.analyticsName}", "click", "Retry")
                    // Retry asks the shop to fetch again. The result returns through onShopChange,
                    // which is subscribed whenever passes are shown, and an error row only exists
                    // in that case.
                    SupercellId.sharedServices.shop.getShopItems()
                }
            }
            else if (item is TopFriendsHeaderRow) {
                val textView = f.findViewById<TextView>(R.id.top_friends_label)
                if (textView != null) {
                    // instantString may return null, and the "game" variable then becomes an empty
                    // string.
                    val gameString = SupercellId.sharedServices.localAssets.instantString("game_name_${gameName}")
                    textView.setTextKey("account_game_top_friends", "game" to (gameString ?: ""))
                }
            }
        }
    }

    /**
     * game is the first game in the profile whose name equals gameName. It is null when the
     * profile, its games or a matching game is missing.
     */
    private val profile by lazy { backStackEntry<BackStackEntry>()?.profile }
    private val gameName by lazy { backStackEntry<BackStackEntry>()?.gameName }
    private val game by lazy { profile?.games?.firstOrNull { it.name == gameName } }

    /**
     * The reward is shown only for games that are absent or not connected, and only when gameName
     * appears in the remote list. A missing list or a null gameName gives false, and the other
     * show flags below follow the same rule.
     */
    private val showReward by lazy {
        (game == null || game?.isConnected != true) && (gameName?.let {
            SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_REWARD)?.contains(it)
        } == true)
    }
    private val showPasses by lazy {
        gameName?.let {
            SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS)?.contains(it)
        } == true
    }
    private val showRanking by lazy {
        gameName?.let {
            SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_FRIENDS_RANKING)?.contains(it)
        } == true
    }
    private val showDonate by lazy {
        gameName?.let {
            SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_DONATE_PASS)?.contains(it)
        } == true
    }

    /**
     * Current row list. onViewCreated hands it to the adapter's constructor, and setRows later
     * pushes replacements to the adapter.
     */
    private var rows = listOf<Row>()
    private var shopResult: ShopData? = null
    /**
     * The first lambda passes each ranking result to setFriendsResult, and the second lambda does
     * nothing.
     */
    private val friendResultSwitchMapper = SwitchMapper<List<RankingRow>>({ rows: List<RankingRow> ->
        setFriendsResult(rows)
    }, { })
    private var friendsResult: List<RankingRow>? = null
    /**
     * Number of friends who have this game among their connected systems. The header and donate
     * area read it through onUpdate.
     */
    private var friendsPlay = 0

    /**
     * requireView throws when there is no view. setFriendsResult checks for a view first, and the
     * other callers run from callbacks subscribed in onViewCreated and unsubscribed in
     * onDestroyView.
     */
    private fun setRows(rows: List<Row>) {
        this.rows = rows

        // During the first updateRows in onViewCreated the adapter is not set yet, so this update
        // is skipped and the rows reach the adapter through its constructor instead.
        requireView().findViewById<RecyclerView>(R.id.contentList)
                ?.let { (it.adapter as? GameAdapter) }
                ?.update(rows)
    }

    private fun setFriendsPlay(friendsPlay: Int) {
        this.friendsPlay = friendsPlay

        requireView().findViewById<RecyclerView>(R.id.contentList)
                ?.let { (it.adapter as? GameAdapter) }
                ?.notifyObservers()
    }

    /**
     * Rebuilds rows so the passes section reflects the new data, then notifies observers so the
     * friend rows re-check pending donations.
     */
    private fun setShopResult(shopResult: ShopData?) {
        this.shopResult = shopResult
        updateRows()

        requireView().findViewById<RecyclerView>(R.id.contentList)
                ?.let { (it.adapter as? GameAdapter) }
                ?.notifyObservers()
    }

    /**
     * The ranking can arrive after the view is gone, so the value is stored but rows are rebuilt
     * only when a view exists. The stored value is used by the next updateRows.
     */
    private fun setFriendsResult(friendsResult: List<RankingRow>?) {
        this.friendsResult = friendsResult
        if (view != null) {
            updateRows()
        }
    }

    /**
     * Does nothing while gameName is null. Otherwise it stores the shop data narrowed by
     * filterPasses for this game, and null shop data stays null.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopData: ShopData? ->
        gameName?.also { gameName ->
            setShopResult(shopData?.filterPasses(gameName))
        }
    }

    /**
     * Builds one FriendRow per friend, adds an OwnRow when the ranking applies, and returns the
     * rows sorted. With empty friendProfiles no row gets a score and no OwnRow is added.
     */
    private fun createRankingRows(
        friends: List<IdFriendInfo>,
        friendProfiles: List<IdPublicProfile>,
        gameName: String
    ): List<RankingRow> {
        val rankingSize = if (showRanking) {
            // Takes the largest score among the profiles that have one.
            // Scores are made non-negative so a minus sign never adds a digit.
            val top3Score = friendProfiles.mapNotNull { friendProfile ->
                friendProfile.connectedSystems.firstOrNull { it.game == gameName }?.score?.let { abs(it.toInt()) }
            }.let { it.maxOrNull() }
            // ownScore is non-null only when at least one friend has a score. With no friend
            // scores, maxScore stays null, rankingSize stays null, and the OwnRow is omitted.
            val ownScore = profile?.let { profile ->
                game?.score?.let { gameScore ->
                    if (showRanking) {
                        top3Score?.let { top3Score ->
                            val ownScoreInt = gameScore.toInt()
                            max(ownScoreInt, top3Score)
                        }
                    } else {
                        null
                    }
                }
            }
            val maxScore = ownScore ?: top3Score
            // E.g. maxScore 999 gives rankingSize 3
            // E.g. maxScore 1000 gives rankingSize 4
            maxScore?.let {
                // max(1, …) keeps at least one digit, because maxScore 0 gives log10(1) = 0, which
                // becomes 1.
                max(1, ceil(log10(maxScore.toDouble() + 1)).toInt())
            }
        } else {
            null
        }
        // toMap keeps the last profile when two profiles share an account.
        val accountToProfileMap = friendProfiles.map { it.account to it }.toMap()
        val rankingRows = friends.map {
            val friendProfile = accountToProfileMap[it.account]
            val connectedSystem = friendProfile?.connectedSystems?.firstOrNull { it.game == gameName }
            // Friend scores exist only when the ranking is enabled. A friend with no profile or no
            // matching system gets a null score.
            val score = if (showRanking) connectedSystem?.score?.toInt() else null
            FriendRow(
                    account = it.account,
                    name = it.name,
                    image = it.image,
                    relationship = it.relationship,
                    gameNickname = connectedSystem?.username,
                    score = score,
                    scoreDigits = rankingSize ?: 0
            )
        }.let {
            val profile = this.profile
            val game = this.game
            // The player's own row is added only when the ranking is shown, a digit count exists,
            // and the player's game is present and connected.
            if (!showRanking || rankingSize == null || profile == null || game == null || game.isConnected != true) {
                it
            } else {
                it + OwnRow(
                        account = profile.account,
                        name = profile.name,
                        image = profile.image,
                        gameNickname = game.username,
                        score = game.score,
                        scoreDigits = rankingSize
                )
            }
        }
        // Each sort is stable, so the last one is the primary key: score descending with nulls
        // last, then the own row ahead of friends on equal scores, then collator order of name or
        // tag. For example, A 120, B 80 and own 120 become own, A, B.
        val collator = SupercellId.sharedServices.configuration.collator
        return rankingRows
                .sortedWith(compareBy(collator) { it.name ?: it.tag })
                .sortedWith(Comparator { first, second -> (second is OwnRow).compareTo(first is OwnRow) })
                .sortedByDescending { it.score }
    }

    /**
     * Ignores error results and a null gameName. Friends are filtered to those who connected this
     * game, which sets friendsPlay. Unscored rows are shown at once when no ranking exists yet.
     * Profiles are then fetched, and the scored rows, or unscored rows if the fetch fails, go
     * through the switch mapper.
     */
    private val onFriendsChange = { friendsListOrError: Either<IdFriends, NormalizedError>? ->
        val gameName = gameName
        if (gameName != null && friendsListOrError != null) {
            friendsListOrError.left?.also { friendsList ->
                val friends = friendsList.friends.filter { it.connectedSystems.contains(gameName) }
                setFriendsPlay(friends.size)
                // Only an absent or empty ranking gets the unscored placeholder, so a later
                // refresh keeps the scored rows visible until new ones arrive.
                if (friendsResult.isNullOrEmpty()) {
                    setFriendsResult(createRankingRows(friends, emptyList(), gameName))
                }

                val friendProfiles = SupercellId.sharedServices.socialApi.getProfiles(friends)
                friendResultSwitchMapper.next(
                        friendProfiles.then { profiles ->
                            createRankingRows(friends, profiles, gameName)
                        }.mapFail {
                            createRankingRows(friends, emptyList(), gameName)
                        }
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    /**
     * Cancels the logo-frame deferred so anything waiting on it stops, and installs a fresh one
     * for the next view. Both unsubscriptions stop callbacks that would otherwise call requireView
     * with no view.
     */
    override fun onDestroyView() {
        gameLogoFrameOnScreen.cancel(CancellationException())
        gameLogoFrameOnScreen = CompletableDeferred<Rect>()

        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }
    override fun onResume() {
        super.onResume()
        // A missing game shows a generic error popup whose action navigates back. A present game
        // is marked as seen when isNew() returns true, and the view is tracked.
        if (game == null) {
            mainActivity?.showErrorMessagePopup("generic") {
                mainActivity?.backAction()
            }
        } else {
            game?.also {
                if (it.isNew() == true) {
                    SupercellId.sharedServices.clientState.action(
                            ClientStateStorage.Action.SawNewGame(it.name)
                    )
                }
                SupercellId.sharedServices.analytics.trackView("Game ${it.analyticsName}")
            }
        }
    }

    /**
     * Order is banner (mobile landscape only), header and reward, then the passes section, then
     * the friends section. The season comes from the game, or from the configuration when it names
     * this game. A shop error becomes an ErrorRow, and an empty inventory adds nothing.
     */
    private fun updateRows() {
        gameName?.also { gameName ->
            val bannerRow = if (resources.isMobileLandscape) BannerRow else null
            val rewardRow = if (showReward) RewardRow else null
            val season = this.game?.season
                    ?: SupercellId.sharedServices.configuration.let {
                        if (it.game == gameName) it.season else null
                    }
            val seasonRow = season?.let { SeasonRow(it) }
            val passesInnerRows = (if (showPasses) shopResult else null)?.let { shopData ->
                when (shopData.shopItems) {
                    is Either.Left -> shopData.shopItems.value.takeIf {
                        it.inventory.isNotEmpty()
                    }?.let { listOf(PassesRow(it.inventory)) } ?: emptyList()
                    is Either.Right -> listOf(ErrorRow(shopData.shopItems.value))
                }
            } ?: emptyList()

            // The passes header appears only if there is a season row or some shop row. Its inner
            // rows pass through addDividers.
            val passesRows = (listOfNotNull(seasonRow) + passesInnerRows)
                    .takeIf { it.isNotEmpty() }?.let { innerRows ->
                        listOf(PassesHeaderRow) + innerRows.addDividers()
                    } ?: emptyList()

            // The friends header appears only when the ranking has at least one row.
            val friendsRows = friendsResult
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { topRankings ->
                        listOf(TopFriendsHeaderRow) + topRankings.addDividers()
                    } ?: emptyList()
            val newRows = listOfNotNull(bannerRow, HeaderRow, rewardRow) + passesRows + friendsRows
            setRows(newRows)
        }
    }

    /**
     * The setter notifies the adapter's observers so the header icon's alpha refreshes. It calls
     * requireView, so it throws when set without a view.
     */
    var gameLogoAlpha = 1f
        set(value) {
            field = value
            requireView().findViewById<RecyclerView>(R.id.contentList)
                    ?.let { (it.adapter as? GameAdapter) }
                    ?.notifyObservers()
        }
    /**
     * Completed with the header icon's on-screen frame after it is laid out. The setter is private
     * and onDestroyView replaces the deferred.
     */
    var gameLogoFrameOnScreen = CompletableDeferred<Rect>()
        private set

    /**
     * Only runs when the game exists. updateRows runs before the adapter is created so the
     * constructor receives the first rows. The shop subscription and fetch happen only when passes
     * are shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        game?.also { game ->
            updateRows()
            requireView().findViewById<RecyclerView>(R.id.contentList).setHasFixedSize(true)
            // Maps drawing position i to a child index ordered by z-order tag. For example, tags
            // [0, 1, 0] give draw order 0, 2, 1 because the sort is stable, so the tagged child is
            // drawn last.
            requireView().findViewById<RecyclerView>(R.id.contentList).setChildDrawingOrderCallback { childCount, i ->
                (0..childCount - 1).map { j ->
                    Pair(j, requireView().findViewById<RecyclerView>(R.id.contentList).getChildAt(j).getTag(R.id.zorder_tag_id) as? Int ?: 0)
                }.sortedBy { it.second }[i].first
            }
            requireView().findViewById<RecyclerView>(R.id.contentList).layoutManager = LinearLayoutManagerWrapper(context)
            requireView().findViewById<RecyclerView>(R.id.contentList).adapter = GameAdapter(this, rows, game)
            if (showPasses) {
                // Subscribes to shop updates before requesting the shop items.
                SupercellId.sharedServices.shop.onNextUi(onShopChange)
                SupercellId.sharedServices.shop.getShopItems()
            }
            SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
            SupercellId.sharedServices.friends.friends
        }
    }
}
