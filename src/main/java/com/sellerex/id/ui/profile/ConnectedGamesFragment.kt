/*
 * Shows a profile tab that lists the player's games in a RecyclerView: a block of new games first,
 * then the remaining games, with divider rows between neighbours inside each block. The fragment
 * subscribes to the shared profile, friends and shop streams on attach and unsubscribes on detach.
 * A profile update rebuilds the whole row list. Friends and shop updates only store per-game
 * counts and call the adapter's notifyObservers; bound rows re-read those counts through the
 * onUpdate callback each one installs. Tapping a row pushes that game's detail screen with the
 * current profile.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdGame
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.SweepImageView
import com.sellerex.id.util.DividerRow

/**
 * Profile page fragment whose rows, friend counts and pass counts are cached in fields so a view
 * created later can be filled from them.
 */
class ConnectedGamesFragment : ViewPagerPageFragment() {

    // New games first, then connected ones, then by name ignoring case.
    object GameOrderComparator : Comparator<IdGame> {

        /**
         * Newness is checked before connection, so a new, unconnected game sorts ahead of an old,
         * connected one; only when both flags match does the name decide.
         */
        override fun compare(a: IdGame, b: IdGame): Int {
            if (a.isNew() && !b.isNew()) {
                return -1
            }

            if (!a.isNew() && b.isNew()) {
                return 1
            }

            if (a.isConnected && !b.isConnected) {
                return -1
            }

            if (!a.isConnected && b.isConnected) {
                return 1
            }

            // For example "alpha" sorts before "Beta"; names equal apart from case return 0, and
            // the stable sortedWith keeps their incoming order.
            return a.comparableName.compareTo(b.comparableName, ignoreCase = true)
        }
    }

    /**
     * Binds two row kinds: GameRow for games that are not new and NewGameRow for new ones; other
     * rows are left untouched here.
     */
    internal class GamesAdapter(fragment: ConnectedGamesFragment, data: List<Row>) : FragmentRowAdapter<ConnectedGamesFragment>(fragment, data) {

        /**
         * Shows the pass badge only when the game is listed in remote configuration and the
         * fragment holds a positive pass count for it; otherwise the badge is hidden.
         */
        private fun View.updatePasses(game: String) {
            val passes = fragment.passes?.get(game) ?: 0
            // A missing configuration list counts as not shown, so no badge appears.
            val isShown = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS)?.contains(game) ?: false

            if (!isShown || passes <= 0) {
                // The bitmap is cleared so a recycled view cannot keep another game's pass icon.
                findViewById<ImageView>(R.id.passesIcon).setImageBitmap(null)
                findViewById<TextView>(R.id.passesLabel).visibility = View.GONE
                findViewById<ImageView>(R.id.passesIcon).visibility = View.GONE
            } else {
                // Counts above 99 are capped in the label: 150 shows "99+", 5 shows "5".
                findViewById<TextView>(R.id.passesLabel).text = if (passes > 99) {
                    "99+"
                } else {
                    passes.toString()
                }
                findViewById<ImageView>(R.id.passesIcon).setSrcKey("pass_$game.png")
                findViewById<TextView>(R.id.passesLabel).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.passesIcon).visibility = View.VISIBLE
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, row: Row) {
            if (row is GameRow) {
                with (holder.containerView) {
                    // Rounding follows the row's place in the data; the last row passes 0 as the
                    // final argument, every other row passes the horizontal list padding.
                    findViewById<ConstraintLayout>(R.id.systemRowView).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        if (position == data.size - 1) {
                            0
                        } else {
                            resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                        }
                    )
                    findViewById<TextView>(R.id.systemNameLabel).setTextKey("game_name_${row.game.name}")
                    val game = row.game.name
                    if (row.game.isConnected) {
                        updatePasses(game)
                        // The callback ignores its arguments and refreshes the pass badge from the
                        // fragment's current pass map.
                        holder.onUpdate = { _, _ -> updatePasses(game) }

                        findViewById<TextView>(R.id.systemNicknameLabel).apply {
                            text = row.game.username
                            visibility = if (row.game.username?.isNotBlank() == true) View.VISIBLE else View.GONE
                        }
                        row.game.progress?.let { progress ->
                            val args = progress.mapIndexed { index, value -> (index + 1).toString() to value }.toMap()
                            findViewById<TextView>(R.id.systemLevelLabel).setTextKey("player_level_info_${row.game.name}", args)
                            findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                        } ?: run {
                            findViewById<TextView>(R.id.systemLevelLabel).text = null
                            findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                        }
                    } else {
                        // Unconnected rows hide the pass badge explicitly, since the view may last
                        // have shown a connected game.
                        findViewById<ImageView>(R.id.passesIcon).setImageBitmap(null)
                        findViewById<TextView>(R.id.passesLabel).visibility = View.GONE
                        findViewById<ImageView>(R.id.passesIcon).visibility = View.GONE

                        holder.onUpdate = { _, _ ->
                            with (fragment) {
                                // A game missing from the friend map, or a null map, counts as 0
                                // and hides the nickname label.
                                val friendCount = friends?.get(game) ?: 0
                                if (friendCount > 0) {
                                    // One friend selects the singular text key; 3 friends select
                                    // the plural key with count "3".
                                    findViewById<TextView>(R.id.systemNicknameLabel).setTextKey(
                                        if (friendCount == 1) { "account_games_info_friend_plays" } else { "account_games_info_friends_play" },
                                        mapOf("count" to friendCount.toString())
                                    )
                                    findViewById<TextView>(R.id.systemNicknameLabel).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.systemNicknameLabel).visibility = View.GONE
                                }
                            }
                        }
                        // Run once right away so the first bind already shows the current friend
                        // count instead of waiting for an update.
                        holder.onUpdate?.invoke(null, null)
                        findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    }
                    // The profile is read from the fragment at tap time, so it is whatever
                    // updateGames stored last and may be null.
                    findViewById<ConstraintLayout>(R.id.systemRowView).setOnClickListener {
                        fragment.mainActivity?.push(
                            GameFragment.BackStackEntry(fragment.profile, game)
                        )
                    }
                    findViewById<ConstraintLayout>(R.id.systemRowView).isSoundEffectsEnabled = false
                    findViewById<ImageView>(R.id.systemImageView).setSrcKey("AppIcon_$game.png")
                    findViewById<ImageView>(R.id.checkmark).visibility = if (row.game.isConnected) View.VISIBLE else View.GONE
                }
            } else if (row is NewGameRow) {
                // New games get a tap handler that hands the sweep image to a transition
                // coordinator when pushing the game screen; nothing is pushed if mainActivity is
                // null.
                with (holder.containerView) {
                    val game = row.game.name
                    findViewById<ConstraintLayout>(R.id.systemRowView).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        if (position == data.size - 1) {
                            0
                        } else {
                            resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                        }
                    )
                    findViewById<ConstraintLayout>(R.id.systemRowView).setOnClickListener {
                        fragment.mainActivity?.let { mainActivity ->
                            mainActivity.push(
                                GameFragment.BackStackEntry(fragment.profile, game),
                                NewGameTransitionCoordinator(mainActivity, game, findViewById<SweepImageView>(R.id.newSystemImageView))
                            )
                        }
                    }

                    findViewById<ConstraintLayout>(R.id.systemRowView).isSoundEffectsEnabled = false
                }
            }
        }
    }

    /**
     * Last profile used to build rows; passed into the game screen on tap.
     */
    private var profile: IdProfile? = null
    /**
     * Number of friends per game name, or null when friends data is missing or failed.
     */
    private var friends: Map<String, Int>? = null
    /**
     * Number of season pass items per game name, or null when no inventory is available.
     */
    private var passes: Map<String, Int>? = null
    /**
     * Rows to show; null means loading, which shows an empty list.
     */
    private var rows: List<Row>? = null

    /**
     * A null profile, or one with no available systems, shows loading; otherwise the rows are
     * rebuilt on the main thread.
     */
    private val onProfileChange = { profileData: ProfileData? ->
        runInMainThread {
            if (profileData?.profile?.availableSystems?.isNotEmpty() == true) {
                updateGames(profileData.profile)
            } else {
                showLoading()
            }
        }
    }

    /**
     * Only a successful (left) result is counted; an error yields a null map. Two friends who both
     * list game "x" give {"x": 2}.
     */
    private val onFriendsChange = { friends: Either<IdFriends, NormalizedError>? ->
        setFriends(friends?.left?.friends?.let { friends ->
            val games = mutableListOf<String>()
            for (friend in friends) {
                for (game in friend.connectedSystems) {
                    games.add(game)
                }
            }
            games.groupingBy { it }.eachCount()
        })
    }

    private val onShopChange = { shopData: ShopData? ->
        setPasses(shopData?.shopItems?.left?.inventory?.let { inventory ->
            val passes = mutableListOf<String>()
            // Only season pass items count, once per application they list, so two passes for "x"
            // give {"x": 2}.
            for (shopItem in inventory.filter { it.type == IdShopItem.Type.SEASON_PASS }) {
                for (application in shopItem.applications) {
                    passes.add(application)
                }
            }

            passes.groupingBy { it }.eachCount()
        })
    }

    /**
     * Clearing the rows makes the adapter show an empty list until a usable profile arrives.
     */
    private fun showLoading() = setRows(null)

    /**
     * The listeners are stored as vals so the same instances can be passed to unsubscribeOnNext in
     * onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        with (SupercellId) {
            sharedServices.profile.onNextUi(onProfileChange)

            sharedServices.friends.onNextUi(onFriendsChange)

            sharedServices.shop.onNextUi(onShopChange)
        }
    }

    /**
     * Adds the vertical list padding on top of the list's recorded original top padding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_connected_games, container, false).apply {
            findViewById<RecyclerView>(R.id.gamesList).originalPaddingTop =
                findViewById<RecyclerView>(R.id.gamesList).originalPaddingTop + resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
        }
    }

    override fun onDetach() {
        super.onDetach()
        with (SupercellId) {
            sharedServices.profile.unsubscribeOnNext(onProfileChange)
            sharedServices.friends.unsubscribeOnNext(onFriendsChange)
            sharedServices.shop.unsubscribeOnNext(onShopChange)
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Connected Games")
    }

    /**
     * The adapter starts from any rows cached before the view existed, so an earlier profile
     * update is not lost.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        GamesAdapter(this, rows ?: emptyList()).apply {
            data = rows ?: emptyList()
        }.also {
            requireView().findViewById<RecyclerView>(R.id.gamesList).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.gamesList).layoutManager = LinearLayoutManagerWrapper(context)
            requireView().findViewById<RecyclerView>(R.id.gamesList).adapter = it
        }
        // Replays the current profile state because onNextUi only delivers later changes to this
        // view.
        onProfileChange(SupercellId.sharedServices.profile.state)
        // Requests shop items; the result comes back through onShopChange.
        SupercellId.sharedServices.shop.getShopItems()
    }

    /**
     * The stored map is what the onUpdate callbacks read, so it must be set before observers are
     * notified.
     */
    private fun setFriends(friends: Map<String, Int>?) {
        this.friends = friends
        (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.notifyObservers()
    }

    private fun setPasses(passes: Map<String, Int>?) {
        this.passes = passes
        (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.notifyObservers()
    }

    /**
     * A null list is stored as the loading state but handed to the adapter as an empty list.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.update(rows.orEmpty())
    }

    /**
     * The profile is stored before setRows so tap handlers on the new rows see it.
     */
    private fun updateGames(profile: IdProfile) {
        // Compared with true because the configuration value may be null, which keeps unconnected
        // games visible.
        val hideNotConnectedGames = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.HIDE_NOT_CONNECTED_GAMES) == true
        val games = profile.games
            .filter { !hideNotConnectedGames || it.isConnected }
            .sortedWith(GameOrderComparator)
        // groupBy returns no entry for a missing group, so with no new games this is null and
        // listOfNotNull drops it.
        val newGames = games
            .groupBy {
                it.isNew()
            }
            .let { it[true] }
            ?.mapTo(mutableListOf()) { NewGameRow(it) }
        val connectedGames = games
            .groupBy {
                it.isNew()
            }
            .let { it[false] }
            ?.mapTo(mutableListOf()) { GameRow(it) }

        this.profile = profile

        // New games [A, B] and others [C] give A, divider, B, C; no divider is placed between the
        // two blocks.
        setRows(
            listOfNotNull(
                newGames,
                connectedGames
            )
                .filter { it.isNotEmpty() }
                .map { it.addDividers() }
                .flatten()
        )
    }

}

/**
 * One shared divider instance is reused at every divider position in the list.
 */
private val divider = DividerRow()

/**
 * Puts the divider before every row except the first, so [A, B, C] becomes A, divider, B, divider,
 * C and an empty list stays empty.
 */
private fun List<Row>.addDividers(): List<Row> {
    return withIndex()
        .flatMap { (index, row) ->
            when (index) {
                0 -> listOf(row)
                else -> listOf(divider, row)
            }
        }
}
