/*
 * Lists in-game friends who are not yet social friends or invitees, lets the user add one or all
 * of them, and records them as seen when the fragment detaches. getFriends runs the friends
 * request through FriendsIngameFilter into responseHandler, which turns the results into FriendRow
 * values for updateFriends. updateFriends merges the stored seen set, getRows sorts and wraps the
 * rows, and setRows stores them in rows and pushes them to FriendsAdapter. Add actions remove rows
 * at once and put back the ones that fail, and publicProfileChanged edits or drops rows as
 * relationships change elsewhere. BackStackEntry picks the head and navigation fragments and the
 * sizes for this page.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.ui.remoteassets.setUrlAvatarImage
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.all
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.then
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred

/**
 * One DividerRow instance fills every divider slot in every list built here.
 */
private val divider = DividerRow()

/**
 * AddAllRow comes first with the number of friends to add, and a divider goes before every friend
 * row.
 */
private fun List<FriendRow>.addDividersAndQuickInvite(friendsDidExist: Boolean): List<Row> =
    listOf<Row>(AddAllRow(size, friendsDidExist)) + flatMap { listOf(divider, it) }

/**
 * Registered with the friends storage in onViewCreated, so relationship changes made elsewhere
 * reach publicProfileChanged and update this list.
 */
class IngameFriendsFragment : BaseFragment(), FriendsStorage.PublicProfileChangedListener {
    /**
     * Null means nothing has loaded yet, and the progress bar shows instead. Otherwise the list
     * starts with an AddAllRow, or holds the single ErrorRow shown on failure. As a fragment field
     * it outlives the view, so a recreated view reuses it instead of fetching again.
     */
    internal var rows: List<Row>? = null
    /**
     * Every appAccount ever passed to updateFriends while the fragment lives, including rows that
     * add actions later removed; onDetach reports the whole set.
     */
    private val friendsToSee = mutableSetOf<String>()

    /**
     * On success, each IdIngameFriendInfo is copied field by field into a FriendRow and the list
     * goes through updateFriends. On failure, the list is replaced by an ErrorRow.
     */
    private val responseHandler = SwitchMapper<List<IdIngameFriendInfo>>(
            { updateFriends(it.map { friendInfo ->
                FriendRow(friendInfo.appAccount, friendInfo.username, friendInfo.realname, friendInfo.imageUrl, friendInfo.isFacebookFriend, friendInfo.profile)
            }) },
            {
                Log.d(javaClass.name, "Error receiving friends ${it.message}")
                showError(NormalizedError.from(it))
            }
    )

    /**
     * Looked up on each access, so it needs the view to exist.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.friendsList)

    override val toolbarBackgroundFadeInScrollDistance = 20.dp

    override val toolbar: View
        get() = requireView().findViewById(R.id.toolbar_wrapper)

    override val toolbarBackgrounds: List<View>
        get() = listOf(
                requireView().findViewById(R.id.toolbar_background),
                requireView().findViewById(R.id.toolbar_shadow)
        )

    /**
     * Chains FriendsIngameFilter onto the current friends request with thenAsync and hands the
     * resulting deferred to responseHandler, which feeds the success or error lambda above. Called
     * from onViewCreated while rows is null and from the error row's Retry button.
     */
    private fun getFriends() {
        responseHandler.next(SupercellId.sharedServices.friends.friends.thenAsync(FriendsIngameFilter))
    }

    /**
     * Builds the shown list: marks rows whose appAccount is in seenFriends, sorts them, then puts
     * the AddAllRow first and a divider before each row.
     */
    private fun getRows(friendRows: List<FriendRow>, oldRows: List<Row>?, seenFriends: Set<String>): List<Row> {
        // An empty list keeps the flag of the previous AddAllRow, so the header can tell "all
        // added" from "none to add". Example: three loaded friends give true. After Add all
        // empties the list, the old AddAllRow still holds true, so the flag stays true. A first
        // load with no friends has oldRows null and gives false.
        val friendsDidExist = if (friendRows.isEmpty())
            (oldRows?.find { it is AddAllRow } as? AddAllRow)?.friendsDidExist ?: false
        else
            true
        // seen comes only from the stored client state, not from friendsToSee, so rows shown
        // during this visit keep their new badge.
        val rowsWithSeen = friendRows.map { if (seenFriends.contains(it.appAccount)) it.copy(seen = true) else it }
        val collator = SupercellId.sharedServices.configuration.collator

        // sortedWith is stable, so the last sort is the primary key and the earlier sorts break
        // its ties. Unseen rows come first, then rows follow NameComparator order. Rows still
        // equal keep collator order, where a null name compares as an empty string.
        return rowsWithSeen
                .sortedWith(Comparator { row1, row2 ->
                    collator.compare(row1.name ?: "", row2.name ?: "")
                })
                .sortedWith(NameComparator.NAME_COMPARATOR)
                .sortedWith(SeenComparator.SEEN_COMPARATOR)
                .addDividersAndQuickInvite(friendsDidExist)
    }

    /**
     * Adds one friend. The row leaves the list at once, before the request completes, and comes
     * back only if the request fails.
     */
    private fun sendFriendRequest(row: FriendRow) {
        rows?.let { rows ->
            val friendRows = rows.filterIsInstance<FriendRow>()
            // isTheSame picks the removed row; the rest are rebuilt through updateFriends, which
            // re-sorts them and updates the header count.
            updateFriends(friendRows.filterNot { it.isTheSame(row) })
        }

        // A friend who already sent us a request is accepted; everyone else gets a new request.
        val response = when (row.profile.relationship) {
            is IdRelationshipStatus.Acquaintance.RequestReceived -> SupercellId.sharedServices.friends.acceptRequest(row.account)
            else -> SupercellId.sharedServices.friends.createRequest(row.account)
        }
        // On failure the popup shows the error, and the row is appended to whatever FriendRows
        // exist at that moment, not to the earlier snapshot. getRows re-sorts, so the row returns
        // to its sorted place. If rows is null by then, nothing is restored.
        response.failUiWith(this) { self, error ->
            self.mainActivity?.showErrorMessagePopup(error)
            self.rows?.let { rows ->
                val friendRows = rows.filterIsInstance<FriendRow>()
                val updatedRows = friendRows.plus(row)
                updatedRows.let {
                    self.updateFriends(it)
                }
            }
        }
    }

    /**
     * Sends or accepts requests for every listed friend at once, then lists again only the friends
     * whose request failed.
     */
    private fun sendFriendRequestToAll() {
        // Local snapshot, later used to restore failed rows, because updateFriends below replaces
        // the field with a list that holds only the header.
        val rows = rows
        if (rows != null) {
            val friendRows = rows.filterIsInstance<FriendRow>()
            // Empties the list at once. The AddAllRow gets count 0 and keeps friendsDidExist from
            // the old header, so it shows the all-added state while the requests run.
            updateFriends(emptyList())

            // Follow source and destination of our friendship requests
            val (receivedRequestsFriends, createFriendsRequest) = friendRows
                    .groupBy { it.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
                    .let { it[true] to it[false] }

            // Prepare promises for both source of friendship requests
            val acceptRequestsPromise = receivedRequestsFriends?.let { friends ->
                SupercellId.sharedServices.friends.acceptRequests(friends.map { it.account })
                        .then { results ->
                            val mapSequenceIdToAppAccount = friends.map { it.profile.account to it.appAccount }.toMap()
                            // Results are keyed by profile account. Only entries whose right side
                            // holds an error are kept, and those are rekeyed to appAccount.
                            results
                                    .filterValues { it.right != null }
                                    .mapValues {
                                        // We can force it because we filterValues before the mapValues
                                        it.value.right as Exception
                                    }
                                    .mapNotNull {
                                        // A key not found among this group's profile accounts has
                                        // no appAccount and is dropped.
                                        mapSequenceIdToAppAccount[it.key]?.let { appAccount ->
                                            appAccount to it.value
                                        }
                                    }
                                    .toMap()
                        }
                        .mapFail { error ->
                            friends.map { it.appAccount to error }.toMap()
                        }
            } ?: CompletableDeferred(mapOf<String, Exception>())

            // groupBy creates keys only for non-empty groups, so a missing group yields an already
            // completed empty map. If a batch call fails as a whole, mapFail maps every friend of
            // that group to the same error, so all of them return to the list.
            val createRequestsPromise = createFriendsRequest?.let { friends ->
                SupercellId.sharedServices.friends.createRequests(friends.map { it.account })
                        .then { results ->
                            val mapSequenceIdToAppAccount = friends.map { it.profile.account to it.appAccount }.toMap()
                            // Same failure extraction as the accept branch: failed entries are
                            // rekeyed from profile account to appAccount.
                            results.filterValues { it.right != null }
                                    .mapValues { it.value.right as Exception }
                                    .mapNotNull {
                                        mapSequenceIdToAppAccount[it.key]?.let { appAccount ->
                                            appAccount to it.value
                                        }
                                    }
                                    .toMap()
                        }
                        .mapFail { error ->
                            friends.map { it.appAccount to error }.toMap()
                        }
            } ?: CompletableDeferred(mapOf<String, Exception>())

            // Wait for resolving both promises, then get all error data and not updated friends
            all(acceptRequestsPromise, createRequestsPromise)
                    .successUiWith(this) { self, failedFriends ->
                        val allFailedFriends = failedFriends.fold(mutableMapOf<String, Exception>()) { acc, currentFailedFriends ->
                            acc.putAll(currentFailedFriends)
                            // Merges both failure maps into one; if an appAccount appears in both,
                            // the error from the later map wins.
                            acc
                        }
                        // With no failures the list stays empty and only the header remains.
                        if (allFailedFriends.isNotEmpty()) {
                            // Any of these three messages switches the popup to one generic text;
                            // otherwise the first failure's own error is shown. Only one popup
                            // appears, however many requests failed.
                            allFailedFriends.entries.find {
                                (it.value.message == "friend_request_blocked") ||
                                        (it.value.message == "friend_limit_exceeded_on_create") ||
                                        (it.value.message == "friend_request_inbox_full")
                            }?.let {
                                self.mainActivity?.showErrorMessagePopup("cannot_add_all_ingame_friends")
                            } ?: run {
                                self.mainActivity?.showErrorMessagePopup(allFailedFriends.values.first())
                            }

                            // Only failed friends come back from the snapshot. Example: five rows
                            // are sent and two fail, so the list holds those two and the header
                            // count becomes 2.
                            val updatedFriends = friendRows.filter { allFailedFriends.containsKey(it.appAccount) }

                            self.updateFriends(updatedFriends)
                        }
                    }
        }
    }

    /**
     * Stores rows and switches between the list and the progress bar. With no view yet, only the
     * field changes, and onViewCreated applies it later.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        if (rows == null) {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        val friendsList = view?.findViewById<RecyclerView>(R.id.friendsList)
        // While loading, the adapter gets an empty list and the list itself is invisible.
        val adapter = friendsList?.adapter
        (adapter as? FriendsAdapter)?.update(rows.orEmpty())
    }

    private fun showError(e: NormalizedError) {
        // Replaces all rows with a single ErrorRow, whose Retry button reloads the list.
        setRows(listOf(ErrorRow(e)))
    }

    private fun showLoading() {
        setRows(null)
    }

    /**
     * Every list change passes through here: it records the given friends for onDetach and
     * rebuilds rows from the previous rows and the stored seen set.
     */
    internal fun updateFriends(friends: List<FriendRow>) {
        // A missing client state counts as nobody seen, so every row shows the new badge.
        val seenInGameFriends = SupercellId.sharedServices.clientState.state?.seenInGameFriends ?: emptySet()
        friendsToSee.addAll(friends.map { it.appAccount })

        setRows(getRows(friends, rows, seenInGameFriends))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_friends, container, false)
    }

    /**
     * Hands the whole friendsToSee set to client state as a SawIngameFriends action at detach
     * time, not as each row is displayed.
     */
    override fun onDetach() {
        SupercellId.sharedServices.clientState.action(ClientStateStorage.Action.SawIngameFriends(friendsToSee))
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("In-game Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The localized-name callback holds only a weak reference, so it keeps no fragment alive,
        // and it does nothing once the view is gone.
        val self = WeakReference(this)

        SupercellId.sharedServices.configuration.gameLocalizedName {
            self.get()?.takeIf { it.view != null }?.apply {
                requireView().findViewById<TextView>(R.id.toolbar_title)?.setTextKey("account_invite_friends_ingame_title", "game" to it)
                initSingleSubPageTabButton(requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs), "account_invite_friends_ingame_title", "game" to it)
            }
        }

        // Same visibility split as setRows, for a view created after rows were stored.
        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManager(context)
        // The adapter starts from the retained rows, so a recreated view shows the old list
        // without a new request.
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(view.context, this, rows ?: emptyList())

        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)

        // A fetch starts only while no rows exist yet.
        if (rows == null) {
            getFriends()
        }
    }

    /**
     * Keeps the list in step with relationship changes made elsewhere. Changes always go through
     * updateFriends, so sorting and the header count follow.
     */
    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        // Strangers and RequestReceived can still be added, so matching rows stay and take the new
        // relationship, which also makes their add button accept. Example: a stranger who sends us
        // a request stays listed as RequestReceived.
        if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
            rows?.filterIsInstance<FriendRow>()?.map {
                if (it.account == account) {
                    it.copy(profile = it.profile.copy(relationship = relationship))
                } else {
                    it
                }
            }?.let {
                updateFriends(it)
            }
        } else {
            // Any other status removes every row with that account.
            rows?.filterIsInstance<FriendRow>()?.filter { it.account != account }?.let {
                updateFriends(it)
            }
        }
    }

    /**
     * A changed profile is handled by its account and relationship alone.
     */
    override fun publicProfileChanged(profile: IdPublicProfile) {
        publicProfileChanged(profile.account, profile.relationship)
    }

    /**
     * Binds friend, add-all, Facebook warning and error rows, and calls back into the fragment for
     * the add, add-all and retry actions.
     */
    internal class FriendsAdapter(context: Context, fragment: IngameFriendsFragment, data: List<Row>) :
            FragmentRowAdapter<IngameFriendsFragment>(fragment, data) {

        /**
         * The icon cache callback reaches the context only through this weak reference; once it is
         * cleared, the icon is skipped.
         */
        private val weakContext = WeakReference(context)
        val isMobileLandscape = context.resources.isMobileLandscape

        /**
         * Loads the game icon from local assets, copies its bitmap into a new BitmapDrawable tied
         * to this context's resources, and sizes it to a friend_list_game_icon_size square before
         * passing it to set. If the drawable is not a BitmapDrawable or the context is cleared,
         * set is never called.
         */
        private val systemImageCache = VariantCache<BitmapDrawable> { location, set ->
            val clientAssets = SupercellId.sharedServices.localAssets
            clientAssets.getDrawable(location) { drawable, _ ->
                val context = weakContext.get()
                if (context != null) {
                    (drawable as? BitmapDrawable)
                            ?.let { BitmapDrawable(context.resources, it.bitmap) }
                            ?.apply {
                                val iconSize = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
                                bounds = Rect(0, 0, iconSize, iconSize)
                                set(this)
                            }
                }
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val containerView = holder.containerView
            when (item) {
                is FriendRow -> {
                    // Top and bottom rounding are derived from the row's position within data.
                    containerView.findViewById<LinearLayout>(R.id.friendContainer)
                            .updateBackgroundAndShadow(data.roundTopCorners(position),
                                    data.roundBottomCorners(position),
                                    0, 0)

                    val p = item.profile
                    // Accounts with an scid use the profile image; others use the row's imageUrl.
                    if (p.account.scid != null) {
                        containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
                                .setProfileImage(p.image)
                    } else {
                        containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
                                .setUrlAvatarImage(item.imageUrl)
                    }
                    // The label falls back from name to tag to appAccount. It turns gray whenever
                    // name is null, even when tag supplies the text.
                    containerView.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag ?: item.appAccount
                    containerView.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                            ContextCompat.getColor(containerView.context,
                                    if (item.name != null)
                                        R.color.black
                                    else
                                        R.color.gray40
                            )
                    )

                    if (item.gameNickname != null) {
                        // The holder is held weakly and must still show this same item when the
                        // icon arrives; a holder recycled for another row in the meantime is left
                        // alone.
                        val weakHolder = WeakReference(holder)
                        this.systemImageCache.get("AppIcon_${SupercellId.sharedServices.configuration.game}.png") { systemDrawable ->
                            weakHolder.get()?.let { holder ->
                                if (holder.item == item) {
                                    // afterLaidOut defers setting the drawable until the label has
                                    // been laid out.
                                    containerView.findViewById<TextView>(R.id.friendPlayingNameLabel)
                                            .afterLaidOut {
                                                containerView.findViewById<TextView>(R.id.friendPlayingNameLabel)
                                                        .setCompoundDrawablesRelativeWithIntrinsicBounds(systemDrawable, null, null, null)
                                            }
                                }
                            }
                        }
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).apply {
                            text = item.gameNickname
                            visibility = View.VISIBLE
                        }
                    } else {
                        // GONE removes the nickname line's space for friends without a game
                        // nickname.
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                    }

                    // Re-enabled on each bind, since a recycled holder may carry a button disabled
                    // by an earlier tap.
                    containerView.findViewById<Button>(R.id.addButton).isEnabled = true
                    // Dimmed when the profile blocks incoming requests, unless that person already
                    // sent us one, which can still be accepted. The button stays clickable either
                    // way.
                    val blockIncomingRequests = p.blockIncomingFriendRequests && p.relationship !is IdRelationshipStatus.Acquaintance.RequestReceived
                    containerView.findViewById<Button>(R.id.addButton).alpha = if (blockIncomingRequests) 0.4f else 1.0f
                    containerView.findViewById<Button>(R.id.addButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add")
                        fragment.sendFriendRequest(item)
                        // Disabled right after the tap; by then sendFriendRequest has already
                        // removed the row from the list.
                        it.isEnabled = false
                    }
                    // Tapping the card opens the public profile using the data this row already
                    // holds.
                    containerView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener { _ ->
                        fragment.mainActivity?.push(PublicProfileFragment.BackStackEntry(null, item.account, p.name, p.image, p.relationship, p.blockIncomingFriendRequests, null))
                    }
                    containerView.findViewById<ImageView>(R.id.friendFbExclamationMark).setImageDrawable(PathDrawable.newExclamationMark(containerView.context))
                    // The Facebook icon needs both a Facebook friend and the remote flag switched
                    // on.
                    containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer).visibility = if (item.isFacebookFriend && SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) View.VISIBLE else View.GONE
                    // The new badge shows for rows not in the stored seen set.
                    containerView.findViewById<ImageView>(R.id.newFriendIndicator).visibility = if (item.seen) View.GONE else View.VISIBLE
                }
                is AddAllRow -> {
                    val friendsCount = item.friendsCount
                    // A positive count offers Add all; a zero count hides the button and shows the
                    // all-sent icon.
                    if(friendsCount > 0) {
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add all")
                                fragment.mainActivity?.let {
                                    openAddAllDialog(it)
                                }
                            }
                        }

                        containerView.findViewById<ImageView>(R.id.allSentIconView)?.apply {
                            // INVISIBLE keeps the icon's space in the layout.
                            visibility = View.INVISIBLE
                        }

                        containerView.findViewById<TextView>(R.id.friendsToAddView)?.apply {
                            setTextKey("account_ingame_friend_add_all_title", "count" to friendsCount.toString())
                        }
                    }
                    else {
                        containerView.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.apply {
                            visibility = View.GONE
                        }
                        containerView.findViewById<ImageView>(R.id.allSentIconView)?.apply {
                            visibility = View.VISIBLE
                        }
                        containerView.findViewById<TextView>(R.id.friendsToAddView)?.apply {
                            // With zero friends, the text depends on friendsDidExist: "all added"
                            // after friends were listed, "none to add" when there never were any.
                            setTextKey(if(item.friendsDidExist) "account_ingame_friend_all_added_title" else "account_ingame_friend_none_to_add_title")
                        }
                    }
                }
                is FbWarningRow -> {
                    containerView.findViewById<ImageView>(R.id.fbExclamationMark).setImageDrawable(PathDrawable.newExclamationMark(containerView.context))
                    // The message key ends with the configured game.
                    containerView.findViewById<TextView>(R.id.messageTextView).setTextKeyBoldReplacements("account_ingame_friend_fb_${SupercellId.sharedServices.configuration.game}")
                }
                is ErrorRow -> {
                    containerView.findViewById<LinearLayout>(R.id.errorContainer).let { view ->
                        view.marginLayoutParams?.let {
                            // The error card's top margin is forced to 0, and requestLayout
                            // applies the changed params.
                            it.topMargin = 0
                        }
                        view.requestLayout()
                    }
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Retry")
                        // Retry clears rows to show the progress bar, then fetches again through
                        // responseHandler.
                        fragment.showLoading()
                        fragment.getFriends()
                    }
                }
            }
        }

        /**
         * Asks for confirmation, with the game's name in the title; sendFriendRequestToAll runs
         * only on confirm.
         */
        private fun openAddAllDialog(activity: MainActivity) {
            val dialog = ConfirmDialogFragment.Builder("account_ingame_friend_dialog_add_all_heading",
                    "account_ingame_friend_dialog_add_all_ok",
                    "account_ingame_friend_dialog_add_all_cancel")
                    .titleReplacement("game" to SupercellId.sharedServices.configuration.instantGameLocalizedName)
                    .build()
            dialog.onConfirmListener = {
                SupercellId.sharedServices.analytics.trackEvent("In-game Friends - Add all dialog", "click", "Yes")
                fragment.sendFriendRequestToAll()
            }
            activity.showPopupDialog(dialog)
        }

        /**
         * All row types share this method, so each indicator setup first checks that its views
         * exist in this layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            val vh = super.onCreateViewHolder(parent, viewType)
            val containerView = vh.containerView
            if (containerView.findViewById<ImageView>(R.id.newFriendIndicator) != null && containerView.findViewById<ShapeableImageView>(R.id.friendImageView) != null) {
                // The badge size follows the friend image once the row is laid out.
                containerView.afterLaidOut {
                    IndicatorUtil.updateSize(vh.containerView.findViewById(R.id.newFriendIndicator), vh.containerView.findViewById(R.id.friendImageView))
                }
            }

            if (containerView.findViewById<ImageView>(R.id.fbExclamationMark) != null && containerView.findViewById<ImageView>(R.id.fbIcon) != null) {
                containerView.afterLaidOut {
                    IndicatorUtil.updateRadius(vh.containerView.findViewById(R.id.fbExclamationMark), vh.containerView.findViewById(R.id.fbIcon))
                }
            }

            if (containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer) != null && containerView.findViewById<ImageView>(R.id.friendFbExclamationMark) != null && containerView.findViewById<ImageView>(R.id.friendFbIcon) != null) {
                // A layout-change listener reruns the radius update on each layout of the
                // container, for example when a bind turns it from GONE to VISIBLE.
                containerView.findViewById<ConstraintLayout>(R.id.friendFbIconContainer).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    IndicatorUtil.updateRadius(vh.containerView.findViewById(R.id.friendFbExclamationMark), vh.containerView.findViewById(R.id.friendFbIcon))
                }
            }

            return vh
        }
    }

    /**
     * Describes this page for the back stack. It carries no state, so parceling writes nothing and
     * restoring builds a fresh entry.
     */
    class BackStackEntry() : BackStack.Entry() {
        override val bodyFragmentClass: Class<out BaseFragment> = IngameFriendsFragment::class.java
        override val slideOnEnter = true

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
                if (mainActivity.resources.isMobileLandscape) {
                    ProfileLandscapeHeadFragment::class.java
                } else {
                    // Outside mobile landscape, small screens get the narrow head and others the
                    // wide head; headHeight uses the same isSmallScreen split.
                    if (mainActivity.resources.isSmallScreen) {
                        LoggedInNarrowHeadFragment::class.java
                    } else {
                        LoggedInHeadFragment::class.java
                    }
                }

        /**
         * The head height adds the narrow or wide head height to headTopMargin.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int) =
                headTopMargin +
                        if (mainActivity.resources.isSmallScreen) {
                            // This split does not check isMobileLandscape. Example: headTopMargin
                            // 10 on a small screen gives 10 plus narrowHeight rounded to an int.
                            HeadFragments.narrowHeight.roundToInt()
                        } else {
                            HeadFragments.wideHeight.roundToInt()
                        }

        /**
         * Width and panel margin come from ProfileLandscapeHeadFragment in every orientation.
         */
        override fun headWidth(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, windowsLeftMargin: Int) =
                ProfileLandscapeHeadFragment.headWidth(availableWidth, availableHeight, windowsLeftMargin)

        override fun panelLeftMargin(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, windowsLeftMargin: Int) =
                ProfileLandscapeHeadFragment.panelLeftMargin(availableWidth, availableHeight, windowsLeftMargin)

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
                if (mainActivity.resources.isMobileLandscape) {
                    LandscapeBackNavigationFragment::class.java
                } else {
                    BackNavigationFragment::class.java
                }

        /**
         * The blue gradient is turned off only in mobile landscape.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = !mainActivity.resources.isMobileLandscape

        override fun describeContents() = 0

        /**
         * Nothing is written, matching createFromParcel, which reads nothing from the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }
}
