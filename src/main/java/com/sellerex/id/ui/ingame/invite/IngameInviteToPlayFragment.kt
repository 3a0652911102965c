/*
 * Shows the friends who are online in this game, or in another game allowed for cross-game
 * invites, and lets the player invite one of them or all of them to play. Friend and presence
 * updates arrive through subscriptions made in onViewCreated and dropped in onDestroyView.
 * onFriendsChange filters and sorts each update into rows, and setRows hands them to
 * FriendsAdapter and switches between the list and the loader. FriendsAdapter binds the invite-all
 * header, the friend rows and an error row with retry, and calls sendInvites, which sends the
 * invites and dismisses the UI. BackStackEntry carries the invite type and payload and sizes the
 * panel, and a polling timer may run between onResume and onPause.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.guestAccountView
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * One DividerRow instance is reused for every gap between rows.
 */
private val divider = DividerRow()

/**
 * Puts the invite-all row first and a divider before each later row, so friends A and B give
 * AddAll, divider, A, divider, B. An empty list gives just the AddAll row, so the header still
 * appears when nobody is online.
 */
private fun List<FriendRow>.addDividersAndQuickInvite(): List<Row> {
    val withDividers = mutableListOf<Row>()
    val listWithQuickAdd = listOf<Row>(AddAllRow) + this
    for ((index, item) in listWithQuickAdd.withIndex()) {
        if (index == 0) {
            withDividers += item
            continue
        }

        withDividers += listOf(divider, item)
    }

    return withDividers
}

internal class IngameInviteToPlayFragment : BaseFragment() {

    class HeadFragment : NavigationBaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_invite_to_play_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The title and separator are assigned as transition views before super.onViewCreated
            // runs.
            transitionViews = listOf(
                    requireView().findViewById<TextView>(R.id.ingame_head_title_text_view),
                    requireView().findViewById<View>(R.id.ingame_head_separator)
            )
            super.onViewCreated(view, savedInstanceState)
        }

        companion object {
            @JvmField
            val sharedElements = setOf(R.id.ingame_head_separator)
        }
    }

    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.friendsList)

    /**
     * The current game plus any games named in remote configuration, and toSet drops a duplicate
     * if the current game is listed too. The property is lazy, so it reads app, which is declared
     * further down, only after app has been set.
     */
    private val enabledGames: Set<String> by lazy {
        (listOf(app.game) +
            (SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.CROSS_GAME_INVITE_TO_PLAY_GAMES) ?: listOf())).toSet()
    }

    /**
     * True only when the remote list exists and names the current game; a missing list means no
     * scores are shown.
     */
    private val showRanking: Boolean by lazy {
        SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_FRIENDS_RANKING)
            ?.contains(app.game) ?: false
    }

    /**
     * Non-null only between onResume and onPause, and only while polling is active.
     */
    private var timer : Timer? = null
    private val app = SupercellId.sharedServices.configuration.app
    override val toolbar: View? get() = view?.findViewById<RelativeLayout>(R.id.toolbar_wrapper)
    override val toolbarBackgrounds : List<View> get() = listOf(
        requireView().findViewById(R.id.toolbar_background),
        requireView().findViewById(R.id.toolbar_shadow)
    )
    override val toolbarBackgroundFadeInScrollDistance: Float = 20.dp

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_invite_to_play, container, false)
    }

    override fun onDestroyView() {
        // Undoes the subscriptions made in onViewCreated, so the callbacks stop touching a view
        // that is gone.
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.presences.unsubscribeOnNext(onPresenceChange)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()

        SupercellId.apply {
            sharedServices.analytics.trackView("Invite to Play")

            // A missing or zero refresh rate turns polling off, and this return leaves onResume
            // itself, not just the apply block.
            val friendsRefreshRate = getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_REFRESH_RATE) ?: 0L
            if (friendsRefreshRate == 0L) return

            // Periods below 5000 ms are raised to 5000, so a rate of 2000 polls every 5 s while
            // 10000 stays at 10 s.
            val period = max(friendsRefreshRate, 5000L)
            if (!sharedServices.configuration.webSocketPresenceEnable) {
                // Poll for updates when presences are not pushed over the web socket
                timer = fixedRateTimer("profileRefresh", false, period, period) {
                    SupercellId.sharedServices.friends.friends
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Re-applies rows kept from an earlier view, or shows the loader when there are none yet.
        setRows(rows)

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManager(context)
        // The stored rows are also passed at creation, so a recreated view starts with the last
        // list.
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(this, rows ?: listOf())

        // Guest accounts get no add-friends button.
        if (mainActivity?.guestAccountView == true) {
            requireView().findViewById<View>(R.id.addFriendsButton).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.addFriendsButton).setOnClickListener {
                mainActivity?.push(IngameAddFriendsFragment.BackStackEntry())
            }
        }

        SupercellId.apply {
            // The subscriptions are made before the friends read below, so the result of that load
            // reaches onFriendsChange.
            sharedServices.friends.onNextUi(onFriendsChange)
            sharedServices.presences.onNextUi(onPresenceChange)

            sharedServices.friends.friends
        }
    }

    /**
     * Latest presence map, keyed by social account and then by app; it stays null until the first
     * presence update.
     */
    private var presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? = null
    private val onPresenceChange = { it: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? ->
        setPresences(it)
    }

    /**
     * Turns the friends state into rows: Left gives friend rows, Right gives a single error row,
     * and null means loading, which shows the loader.
     */
    private val onFriendsChange = { it: Either<IdFriends, NormalizedError>? ->
        setRows(if (it is Either.Left) {
            // A friend is kept only if an enabled game reports them online; otherwise, or while
            // there is no presence data yet, mapNotNull drops them. Each kept friend is paired
            // with just those online presences.
            it.value.friends.mapNotNull { friend ->
                // Friends without a Supercell ID are only listed when they play this game
                if (friend.account.scid == null && friend.account.appAccount?.app != app) null
                else presences?.get(friend.account)
                    ?.filter { enabledGames.contains(it.key.game) && it.value.online }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { friend to it }
            }.createFriendRows().addDividersAndQuickInvite()
        } else if (it is Either.Right) {
            listOf(ErrorRow(it.value))
        } else {
            null
        })

        updateFriendRequestsCount(it?.left)
    }

    /**
     * The last rows passed to setRows. Invite-all reads them, and they are restored when the view
     * is recreated.
     */
    private var rows: List<Row>? = null

    private fun updateFriendRequestsCount(friends: IdFriends?) {
        // Pending received invites replace the plus sign with a count badge; a null friends value
        // counts as zero.
        val count = friends?.receivedInvites?.size ?: 0
        view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.visibility = if (count > 0) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.visibility = if (count > 0) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.text = count.toString()
    }

    /**
     * Safe to call without a view: every lookup uses ?., so only the stored rows and the count
     * change.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        // If no rows, hide the friendlist and show the loader, this makes sure we don't show a empty friend list while loading
        if (rows == null) {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        // The view could be already destroyed, so we always try to find the friendList and adapter
        (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(rows.orEmpty())

        // Counts only friend rows, so the header, the dividers and an error row are not included.
        setFriendsCount(this.rows?.count { it is FriendRow } ?: 0)
    }

    private var friendsCount = 0

    private fun setFriendsCount(count: Int) {
        // The invite-all row reads friendsCount in its onUpdate callback, so observers are
        // notified only when the number actually changes.
        if (friendsCount != count) {
            friendsCount = count

            (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.notifyObservers()
        }
    }

    private fun setPresences(presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) {
        // Map equality is structural, so an identical presence update does no work.
        if (this.presences != presences) {
            this.presences = presences

            // Rebuilds the rows from the current friends state, so new presences apply without
            // waiting for a friends update.
            onFriendsChange(SupercellId.sharedServices.friends.state)
        }
    }

    private fun List<Pair<IdFriendInfo, Map<IdApp, IdPresenceStatus>>>.createFriendRows(): List<FriendRow> {
        // The digit count of the largest absolute score in this game. For scores 7, -250 and 42
        // the largest is 250, and log10(251) ≈ 2.4 rounds up to 3 digits. A top score of 0 gives
        // log10(1) = 0, which is raised to 1. With ranking off or no scores the value is null and
        // is stored as 0.
        val scoreDigits = if (showRanking) {
            this.mapNotNull { it.second[app]?.score?.toInt()?.absoluteValue }.maxOrNull()?.let {
                max(1, ceil(log10(it + 1.0)).toInt())
            }
        } else null

        // presence[app] is null when the friend is online only in another enabled game, leaving
        // the row with no nickname and no score. Rows are sorted by name with the configured
        // collator and then by emptyStringsLast. Because sortedWith is stable, the collator order
        // survives among names that the second comparator treats as equal.
        return this.map { (friend, presence) ->
            FriendRow(
                friend, presence[app]?.username,
                if (showRanking) presence[app]?.score else null,
                scoreDigits ?: 0
            )
        }.sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name })
            .sortedWith { a, b -> emptyStringsLast(a.name, b.name) }
    }

    private fun sendInvites(friends: Collection<FriendRow>?) {
        val backStackEntry = backStackEntry<BackStackEntry>()
        // Without a back-stack entry there is no invite type or payload, and with no friends (or
        // never-loaded rows) there is nothing to send, so the UI just closes.
        if (backStackEntry == null || friends == null || friends.isEmpty()) {
            SupercellId.dismiss()
            return
        }

        val friendAccounts = friends.map { it.account }

        val id = SupercellId.sharedServices
        // Only failures are reported: the accounts whose per-account result has a right value, or
        // every account if the call itself fails.
        id.socialApi.inviteFriendsToPlay(
            friendAccounts,
            backStackEntry.type,
            backStackEntry.payload
        ).subscribeUiWith(
            this,
            { _, result ->
                val failedInvites = result.filterValues { it.right != null }
                if (!failedInvites.isEmpty()) {
                    SupercellId.inviteToPlayFailed(failedInvites.keys)
                }
            },
            { _, _ ->
                SupercellId.inviteToPlayFailed(friendAccounts)
            }
        )

        // This runs right after the request starts and does not wait for its result, so success is
        // reported before any failure callback.
        SupercellId.apply {
            invitedToPlay(friendAccounts)
            dismiss()
        }
    }

    /**
     * Binds the three row kinds built above, and sets every click listener again on each bind
     * because holders are reused.
     */
    class FriendsAdapter(
        fragment: IngameInviteToPlayFragment,
        data: List<Row>
    ) : FragmentRowAdapter<IngameInviteToPlayFragment>(fragment, data) {

        // (Number of digits, Minimum text view width)
        private var cachedScoreWidth = Pair(0, 0)

        /**
         * Measures a string of scoreDigits zeros with the label's paint, so 3 digits measures
         * "000". All rows share one scoreDigits, so every score label gets the same minimum width,
         * and the measurement is redone only when the digit count changes.
         */
        private fun getScoreMinWidth(scoreTextView: TextView, scoreDigits: Int): Int {
            if (cachedScoreWidth.first != scoreDigits) {
                cachedScoreWidth = Pair(scoreDigits,
                    ceil(scoreTextView.paint.measureText((0 until scoreDigits).map { "0" }.joinToString(""))).toInt()
                )
            }

            return cachedScoreWidth.second
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            with (holder.containerView) {
                if (item is FriendRow) {
                    val friendContainer = findViewById<LinearLayout>(R.id.friendContainer)
                    val friendImageView = findViewById<ShapeableImageView>(R.id.friendImageView)
                    val friendNameLabel = findViewById<TextView>(R.id.friendNameLabel)
                    val gameIconView = findViewById<ImageView>(R.id.gameIconView)
                    val friendPlayingNameLabel = findViewById<TextView>(R.id.friendPlayingNameLabel)
                    val gameNameContainer = findViewById<LinearLayout>(R.id.gameNameContainer)
                    val scoreTextView = findViewById<TextView>(R.id.scoreTextView)
                    val scoreIconView = findViewById<ImageView>(R.id.scoreIconView)
                    val scoreContainer = findViewById<LinearLayout>(R.id.scoreContainer)
                    val inviteButton = findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton)

                    // Corner rounding depends on where this row sits among its neighbours in data.
                    friendContainer.updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), 0, 0)

                    // Appearance
                    friendImageView.setProfileImage(item.image)
                    // A friend without a name falls back to the tag, shown in gray.
                    friendNameLabel.text = item.name ?: item.tag
                    friendNameLabel.setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))

                    if (item.gameNickname != null) {
                        gameIconView.setSrcKey("AppIcon_${fragment.app.game}.png")
                        // Drops any pending text key on the reused label before the nickname is
                        // written.
                        friendPlayingNameLabel.clearPendingTextKey()
                        friendPlayingNameLabel.text = item.gameNickname
                        friendPlayingNameLabel.setTextColor(ContextCompat.getColor(context, R.color.gray60))
                        gameNameContainer.visibility = View.VISIBLE
                    } else {
                        gameNameContainer.visibility = View.GONE
                    }

                    if (item.score != null) {
                        scoreTextView.text = item.score.toString()
                        scoreTextView.minimumWidth = getScoreMinWidth(scoreTextView, item.scoreDigits)
                        scoreIconView.setSrcKey("score_icon_${fragment.app.game}.png")
                        scoreContainer.visibility = View.VISIBLE
                    } else {
                        scoreContainer.visibility = View.GONE
                    }

                    // Invite button
                    inviteButton.setOnClickListener { view ->
                        view.isEnabled = false
                        // The button disables itself first so a second tap can't send again;
                        // sendInvites then closes the UI.
                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Invite")
                        fragment.sendInvites(listOf(item))
                    }

                    // Open friend page
                    friendContainer.setOnClickListener {
                        // Opens the friend's public profile using the data already held in the
                        // row.
                        val backStackEntry = PublicProfileFragment.BackStackEntry(
                            null,
                            item.account,
                            item.name,
                            item.image,
                            item.friend.relationship,
                            item.friend.blockIncomingFriendRequests,
                            null,
                            false
                        )

                        fragment.mainActivity?.push(backStackEntry)
                    }
                } else if (item is AddAllRow) {
                    val invite_all_container = findViewById<LinearLayout>(R.id.invite_all_container)
                    val online_friend_count_label = findViewById<TextView>(R.id.online_friend_count_label)
                    val invite_all_button = findViewById<Button>(R.id.invite_all_button)

                    invite_all_container.updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), 0, 0)

                    // Reads friendsCount each time it is called, so a later notifyObservers
                    // refreshes the label and the button without a rebind. It is invoked once
                    // right away for the first bind, and the button is enabled only when at least
                    // one friend is listed.
                    holder.onUpdate = { _, _ ->
                        val tempFriendsCount = fragment.friendsCount
                        online_friend_count_label?.setTextKey("ingame_invite_to_play_online_count",
                            "count" to tempFriendsCount.toString()
                        )
                        invite_all_button.isEnabled = tempFriendsCount > 0
                    }

                    holder.onUpdate?.invoke(null, null)

                    invite_all_button.setOnClickListener { view ->
                        view.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Invite all")
                        // Sends to every friend row currently listed; null rows make sendInvites
                        // just dismiss.
                        fragment.sendInvites(fragment.rows?.filterIsInstance<FriendRow>())
                    }
                } else if (item is ErrorRow) {
                    val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)
                    val errorRetryButton = findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)

                    // The top margin is zeroed, and requestLayout makes the change take effect.
                    errorContainer.marginLayoutParams?.topMargin = 0; errorContainer.requestLayout()

                    errorRetryButton.setOnClickListener {
                        // Reload the friends list
                        SupercellId.sharedServices.friends.friends
                    }
                }
            }
        }
    }

    /**
     * Navigation entry that opens this screen with the type and payload that sendInvites passes to
     * inviteFriendsToPlay.
     */
    data class BackStackEntry(val type: String, val payload: String) : BackStack.Entry(), KParcelable {
        override var slideOnEnter = false

        override val bodyFragmentClass: Class<out BaseFragment> = IngameInviteToPlayFragment::class.java
        /**
         * Mobile landscape uses no head and a landscape close navigation; other layouts use
         * HeadFragment and the light navigation.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if (mainActivity.resources.isMobileLandscape) NoneHeadFragment::class.java else HeadFragment::class.java
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape) LandscapeCloseNavigationFragment::class.java else LightNavigationFragment::class.java

        override fun headWidth(mainActivity: MainActivity, containerWidth: Int, marginLeft: Int, bodyWidth: Int) = 0
        /**
         * Head height is the top margin plus 68 dp.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int) = headTopMargin + 68.dp.roundToInt()

        override fun panelLeftMargin(mainActivity: MainActivity, containerWidth: Int, marginLeft: Int, bodyWidth: Int) =
            Companion.panelLeftMargin(containerWidth, marginLeft, bodyWidth)
        /**
         * When at least 460 dp remain after the left margin and the body, the top margin is 30% of
         * the container width. At density 1, a container of 1600 with margin 100 and body 600
         * leaves 900, giving 480; otherwise it is 0.
         */
        override fun panelTopMargin(mainActivity: MainActivity, containerWidth: Int, marginLeft: Int, bodyWidth: Int) =
            if (containerWidth - marginLeft - bodyWidth >= 460.dp.roundToInt()) (containerWidth * 0.3f).roundToInt() else 0

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = false

        /**
         * Reads the fields in the order writeToParcel writes them; a null string throws.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            private val BODY_WIDTH_MIN get() = 320.dp
            private val PANEL_LEFT_MARGIN_MIN get() = 40.dp

            /**
             * The body is allowed at least bodyWidth + 320 dp or 55.6% of the container, whichever
             * is larger. At density 1, a container of 1000 with body 400 gives max(720, 556) =
             * 720, so x = 280, which is kept with margin 100 because 280 ≥ 140. A container of 800
             * gives x = 80, which is below that, so the result is 0.
             */
            fun panelLeftMargin(containerWidth: Int, marginLeft: Int, bodyWidth: Int): Int {
                val x = containerWidth - max(bodyWidth + BODY_WIDTH_MIN, containerWidth * 0.556f).roundToInt()
                return if (x >= marginLeft + PANEL_LEFT_MARGIN_MIN.roundToInt()) x else 0
            }
        }
    }
}
