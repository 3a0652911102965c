/*
 * Lets the user pick in-game friends during onboarding and send them friend requests. Loading goes
 * from getFriends through responseHandler into updateFriends or showError, and both end in
 * setRows, which stores the rows, swaps the list with the progress bar and feeds FriendsAdapter.
 * The selectedFriends set of app accounts is shared by the row checkboxes, the select-all button,
 * the counters and the continue button. On continue, selected rows whose relationship is a
 * received request are accepted and the others get new requests, and the flow moves to the next
 * page without waiting for either call. A scroll listener and an inset updater both drive
 * updateStickyHeader, which reshapes the select-all header as the list scrolls.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setUrlAvatarImage
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.InsetUpdater
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.all
import com.sellerex.id.util.dp
import com.sellerex.id.util.emptyStringsLast
import com.sellerex.id.util.estimatedScrollY
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.setInsetUpdater
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.then
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundWithBorderAndShadow
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class OnboardingInviteFriendsPageFragment : OnboardingFlowPageFragment() {
    /**
     * App accounts of the checked friends. It can hold accounts that are no longer in rows, but
     * the counters and the continue action only count accounts that match a current FriendRow.
     */
    private val selectedFriends = mutableSetOf<String>()

    /**
     * These lazy values need the fragment attached on first access, and each is computed once per
     * fragment instance.
     */
    private val isMobileLandscape by lazy { resources.isMobileLandscape }
    private val friendsHorizontalMargin by lazy { resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) }
    private val friendsMaxWidth by lazy { resources.getDimensionPixelSize(R.dimen.onboarding_friends_max_width) }

    /**
     * Only used by the mobile landscape branch of updateStickyHeader. While true (at the start and
     * whenever progress reaches exactly 1), the header scrolls off as a whole and progress snaps
     * between 1 and 0. Once progress drops below 1 it is false, and the header interpolates until
     * progress is back at 1.
     */
    private var selectAllCollapsed = true

    /**
     * Puts the shared divider row between neighbours only, never before the first row or after the
     * last. Three friends give five rows, one friend gives one row, and no friends give an empty
     * list.
     */
    private fun addDividers(rows: List<FriendRow>): List<Row> {
        val withDividers = mutableListOf<Row>()
        rows.forEachIndexed { index, row ->
            if (index != 0) withDividers += divider
            withDividers += row
        }
        return withDividers
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Add Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same button acts as skip or confirm. updateSelectedFriendsUI picks its label from
        // the same selection that this click reads.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.let { addFriendsContinueButton ->
            addFriendsContinueButton.setOnClickListener {
                // Only selected rows still present in the list are sent. While loading, rows is
                // null, which counts as nothing selected and ends in the skip branch.
                val rows = rows?.filterIsInstance<FriendRow>()?.filter {
                    selectedFriends.contains(it.appAccount)
                }

                if (rows.isNullOrEmpty()) {
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Onboarding Add Friends",
                        "click",
                        "Skip"
                    )
                } else {
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Onboarding Add Friends",
                        "click",
                        "Confirm"
                    )

                    // Friends who already sent a request are accepted, and everyone else gets a
                    // new request. groupBy creates no key for an empty group, so either list can
                    // be null.
                    val rowsByIsAccepted = rows.groupBy { row ->
                        val profile = row.profile
                        profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived
                    }
                    val rowsToAccept = rowsByIsAccepted[true]
                    val rowsToCreate = rowsByIsAccepted[false]

                    // Each promise resolves to the failed invites, keyed by app account
                    val acceptPromise = if (rowsToAccept != null) {
                        // A per-account result with its right side set is a failure. Keys come
                        // back as profile accounts and are translated to app accounts through the
                        // map, and accounts missing from the map are dropped. If the whole call
                        // fails, mapFail gives every row in the group that one error.
                        SupercellId.sharedServices.friends.acceptRequests(rowsToAccept.map { it.account }).then { response ->
                            val map = rowsToAccept.associate { it.profile.account to it.appAccount }
                            response
                                .filterValues { value -> value.right != null }
                                .mapValues { value -> value.value.right as Exception }
                                .mapNotNull { value -> map[value.key]?.let { it to value.value } }
                                .toMap()
                        }.mapFail { error ->
                            rowsToAccept.map { source -> source.appAccount to error }.toMap()
                        }
                    } else {
                        // An already completed empty result lets all() finish even when this group
                        // has no rows.
                        CompletableDeferred(emptyMap<String, Exception>())
                    }

                    val createPromise = if (rowsToCreate != null) {
                        // Same translation as the accept branch, applied to newly created
                        // requests.
                        SupercellId.sharedServices.friends.createRequests(rowsToCreate.map { it.account }).then { response ->
                            val map = rowsToCreate.associate { it.profile.account to it.appAccount }
                            response
                                .filterValues { value -> value.right != null }
                                .mapValues { value -> value.value.right as Exception }
                                .mapNotNull { value -> map[value.key]?.let { it to value.value } }
                                .toMap()
                        }.mapFail { error ->
                            rowsToCreate.map { source -> source.appAccount to error }.toMap()
                        }
                    } else {
                        CompletableDeferred(emptyMap<String, Exception>())
                    }

                    // Once both groups finish, their failure maps are merged in the order the
                    // promises were passed. Only the first failure is logged and turned into a
                    // NormalizedError.
                    all(acceptPromise, createPromise).successUiWith(this) { _, results ->
                        SupercellId.sharedServices.friends.friends

                        val failures = LinkedHashMap<String, Exception>()
                        results.forEach { result ->
                            failures.putAll(result)
                        }

                        failures.values.firstOrNull()?.let { error ->
                            Log.w(OnboardingInviteFriendsPageFragment::class.java.simpleName, "Failed to invite in-game friends: ${error.localizedMessage}")
                            NormalizedError.from(error)
                        }
                    }
                }

                // Reached for both skip and confirm, right after the requests start. The next page
                // therefore opens without waiting for their results.
                onboardingFlowFragment?.moveToNext()
            }
        }

        // rows lives on the fragment, so a view recreated after a load already has data and shows
        // the list at once. Null means friends are still loading.
        if (rows == null) {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friends_list).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@OnboardingInviteFriendsPageFragment.context)
            // The adapter starts with whatever rows exist now. Later loads reach it through
            // setRows.
            adapter = FriendsAdapter(view.context, this@OnboardingInviteFriendsPageFragment, rows.orEmpty())
        }

        setupStickyHeader()
        getFriends()

        updateSelectedFriendsUI()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button).setOnClickListener {
            selectAllClicked()
        }

        // The title is filled in when the localized game name arrives. The observer holds the
        // fragment weakly.
        SupercellId.sharedServices.configuration.gameLocalizedName(GameNameObserver(WeakReference(this)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding_invite_friends_page, container, false)
    }

    private var rows: List<Row>? = null

    /**
     * Called from a row click with the checkbox state after toggling. The analytics value is 1 for
     * select and 0 for deselect.
     */
    private fun friendClicked(appAccount: String, selected: Boolean) {
        SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Friend", if (selected) 1L else 0L)
        if (selected) {
            selectedFriends += appAccount
        } else {
            selectedFriends -= appAccount
        }
        updateSelectedFriendsUI()
    }

    private fun getFriends() {
        // Chains the friends list into IngameFriendsFetcher and hands the result to
        // responseHandler. Success becomes friend rows and failure becomes an error row, whose
        // retry button calls this again after showLoading.
        responseHandler.next(SupercellId.sharedServices.friends.friends.thenAsync(IngameFriendsFetcher))
    }

    // Loads the in-game friends that are neither friends nor already invited
    private object IngameFriendsFetcher : (IdFriends) -> Deferred<List<IdIngameFriendInfo>> {
        override fun invoke(friends: IdFriends): Deferred<List<IdIngameFriendInfo>> {
            // Accounts of current friends and of sent invites, collected into a set for the
            // membership test below.
            val accounts = (friends.friends + friends.sentInvites).map { it.account }.toSet()

            return SupercellId.sharedServices.socialApi.getIngameFriends(SupercellId.ingameFriends.filter {
                it.account !in accounts
            })
        }
    }

    /**
     * Success turns each fetched in-game friend into a selectable FriendRow.
     */
    private val responseHandler = SwitchMapper<List<IdIngameFriendInfo>>(
        { response ->
            updateFriends(response.map { FriendRow(it.appAccount, it.username, it.realname, it.imageUrl, it.profile) })
        },

        {
            Log.d(javaClass.name, "Error receiving friends ${it.message}")
            showError(NormalizedError.from(it))
        }
    )

    /**
     * Toggles between selecting every listed friend and clearing the selection. With 3 of 4
     * selected, all four become selected. With all selected, or with an empty list, the selection
     * is cleared and logged as Deselect all. While loading (rows null), nothing changes but Select
     * all is still tracked.
     */
    private fun selectAllClicked() {
        val rows = this.rows
        val allRows = rows?.mapNotNull { (it as? FriendRow)?.appAccount }?.toMutableList()

        if (allRows != null && allRows.any { it !in selectedFriends }) {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Select all")

            selectedFriends += allRows
        } else if (allRows != null) {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Deselect all")

            selectedFriends.clear()
        } else {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Select all")

            selectedFriends += allRows ?: emptyList()
        }

        (requireView().findViewById<RecyclerView>(R.id.friends_list)?.adapter as? FriendsAdapter)?.notifyObservers()
        // Counters and button labels are refreshed from the new selection after the adapter is
        // told to notify its observers.
        updateSelectedFriendsUI()
    }

    /**
     * The one place that switches the page between loading (null), a single error row and the
     * friend list. Counters are recomputed against the new rows before the adapter receives them.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        val v = if (rows == null) View.INVISIBLE else View.VISIBLE
        val p = if (rows == null) View.VISIBLE else View.INVISIBLE

        requireView().findViewById<View>(R.id.sticky_header_container)?.visibility = v
        requireView().findViewById<RecyclerView>(R.id.friends_list)?.visibility = v
        requireView().findViewById<View>(R.id.progress_bar)?.visibility = p

        updateSelectedFriendsUI()

        (requireView().findViewById<RecyclerView>(R.id.friends_list)?.adapter as? FriendsAdapter)?.update(rows.orEmpty())
    }

    /**
     * Keeps the select-all background at least as wide as the container minus both side margins
     * (360 minus 2×16 gives 328). It also gives the background a rounded drawable with a drop
     * shadow and reshapes it on every scroll and inset change.
     */
    private fun setupStickyHeader() {
        val container = requireView().findViewById<View>(R.id.sticky_header_container)
        val selectAllBackground = requireView().findViewById<View>(R.id.friends_header_container)

        val insetGuide = requireView().findViewById<FrameLayout>(R.id.end_system_inset_guide)

        val friendsHorizontalMargin = container!!.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

        container.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            selectAllBackground.minimumWidth = view.width - 2 * friendsHorizontalMargin
        }

        val w = 12.dp

        // This one drawable is handed to both the scroll listener and the inset updater, so both
        // paths reshape the same background.
        val background = CornerRadiusDrawable(selectAllBackground.context)
        background.setCornerRadius(w)
        ViewCompat.setBackground(selectAllBackground, background)

        selectAllBackground.addDropShadow()

        requireView().findViewById<RecyclerView>(R.id.friends_list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The header follows the list's estimated scroll position, with no inset offset.
                val scrollY = recyclerView.estimatedScrollY(0)
                updateStickyHeader(container, selectAllBackground, insetGuide, background, scrollY, 0)
            }
        })

        // The inset updater holds the fragment weakly. On each inset change it posts a fresh
        // header computation.
        val stickyInsetUpdater = StickyInsetUpdater(WeakReference(this), background)
        container.setInsetUpdater(object : InsetUpdater() {
            override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) = stickyInsetUpdater(container, systemWindowInsets)
        })
    }

    // Moves the sticky header with the list and widens the select-all background as it collapses
    internal fun updateStickyHeader(
        container: View,
        selectAllBackground: View,
        insetGuide: View?,
        background: CornerRadiusDrawable,
        scrollY: Int,
        insetOffset: Int
    ) {
        // top is the select-all background's offset inside the sticky container. In portrait the
        // container moves up by at most this much, so the select-all row stays on screen.
        val top = selectAllBackground.top

        val progress: Float
        val translate: Int

        if (isMobileLandscape) {
            val containerHeight = container.height
            // While expanded, the header scrolls off by up to its own height. Once collapsed, the
            // current offset (plus insetOffset) is clamped between top and the container height,
            // and translate cannot exceed it. So scrolling down no longer pushes the header up,
            // but scrolling back lowers it. With top 20, height 80 and offset 50, scrollY 30 gives
            // 30 and scrollY 90 gives 50.
            translate =
                if (selectAllCollapsed) Math.min(scrollY, containerHeight)
                else {
                    val translationY = -container.translationY.roundToInt() + insetOffset
                    val containerTranslate = when {
                        translationY < top -> top
                        translationY > containerHeight -> containerHeight
                        else -> translationY
                    }

                    Math.min(scrollY, containerTranslate)
                }

            // While expanded, progress stays 1 until scrollY passes the background's bottom, then
            // snaps to 0. Once collapsed, it falls linearly from 1 to 0 as scrollY goes from top
            // to top plus the background height. With top 20, height 50 and scrollY 45, progress
            // is 1 − 25/50 = 0.5, clamped to 0..1.
            progress =
                if (selectAllCollapsed) if (scrollY > selectAllBackground.bottom) 0f else 1f
                else {
                    val progress = 1f - (scrollY - top).toFloat() / selectAllBackground.height

                    when {
                        progress < 0f -> 0f
                        progress > 1 -> 1f
                        else -> progress
                    }
                }

            selectAllCollapsed = progress == 1f
        } else {
            // In portrait the header moves up until the select-all row reaches the top, and
            // progress falls with it. With top 100, scrollY 40 gives translate 40 and progress
            // 0.6, and scrollY 150 gives translate 100 and progress 0. max(top, 1) avoids dividing
            // by zero when top is 0, where translate is also 0 and progress stays 1.
            translate = Math.min(scrollY, top)
            progress = (1f - translate.toFloat() / Math.max(top, 1)).let {
                when {
                    it < 0f -> 0f
                    it > 1 -> 1f
                    else -> it
                }
            }
        }

        // Progress 1 is the resting look with 12dp corners and full margins. Progress 0 gives
        // square corners from edge to edge.
        background.setCornerRadius(progress * 12.dp)

        // The inset guide's width is added on the end side only: to the left margin in
        // right-to-left layouts and to the right margin otherwise.
        val leftPadding = (insetGuide?.width ?: 0).let {
            val rlt = ViewCompat.getLayoutDirection(selectAllBackground) == View.LAYOUT_DIRECTION_RTL
            if (rlt) it else 0
        }
        val rightPadding = (insetGuide?.width ?: 0).let {
            val rlt = ViewCompat.getLayoutDirection(selectAllBackground) == View.LAYOUT_DIRECTION_RTL
            if (!rlt) it else 0
        }

        // Margins scale with progress. With margin 16, an inset of 24 on the right and progress
        // 0.5, the left margin is 8 and the right margin is 20.
        val leftMargin = (progress * (friendsHorizontalMargin + leftPadding)).roundToInt()
        val rightMargin =
            (progress * (friendsHorizontalMargin + rightPadding)).roundToInt()

        if (isMobileLandscape) {
            val params = selectAllBackground.getConstraintLayoutParams()

            if (params != null) {
                params.leftMargin = leftMargin
                params.rightMargin = rightMargin

                val containerWidth = container.width
                // Max width interpolates from the container width at progress 0 to friendsMaxWidth
                // at 1. A container of 800, a max of 400 and progress 0.5 give 600.
                params.matchConstraintMaxWidth =
                    (containerWidth + progress * (friendsMaxWidth - containerWidth)).let {
                        it.roundToInt()
                    }

                // Reassigning layoutParams makes the view apply the changed margins and width.
                selectAllBackground.layoutParams = params
            }
        } else {
            val params = selectAllBackground.marginLayoutParams

            if (params != null) {
                params.leftMargin = leftMargin
                params.rightMargin = rightMargin

                selectAllBackground.layoutParams = params
            }
        }

        // The negative translation moves the whole sticky container up by translate pixels.
        container.translationY = -translate.toFloat()
    }

    /**
     * One divider row object is reused between every pair of friends.
     */
    private val divider = DividerRow(R.layout.fragment_onboarding_friends_list_item_divider)

    /**
     * Binds friend rows and the error row, reading and writing the fragment's selection directly.
     */
    internal class FriendsAdapter(context: Context, fragment: OnboardingInviteFriendsPageFragment, data: List<Row>)
        : FragmentRowAdapter<OnboardingInviteFriendsPageFragment>(fragment, data) {

        private val weakContext = WeakReference(context)
        // Loads an icon by asset name and wraps its bitmap in a new drawable for this adapter's
        // context, sized square to the game icon dimension. The bounds are needed because a
        // TextView draws compound drawables at their existing bounds. If the context has been
        // collected or the asset is not a bitmap, the callback never runs.
        private val systemImageCache = VariantCache<BitmapDrawable>(
            { key: String, callback: (BitmapDrawable) -> Unit ->
                SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
                    weakContext.get()?.let { context ->
                        (drawable as? BitmapDrawable)?.let {
                            BitmapDrawable(context.resources, it.bitmap)
                        }?.apply {
                            val imageSize = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
                            bounds = Rect(0, 0, imageSize, imageSize)
                            callback(this)
                        }
                    }
                }
            }
        )

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            with(holder) {
                if (item is FriendRow) {
                    updateBackgroundWithBorderAndShadow(
                        containerView.findViewById(R.id.friend_container),
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        0,
                        0
                    )

                    // Accounts with an scid show their profile image, and the rest use the avatar
                    // URL from the in-game info.
                    if (item.profile.account.scid != null) {
                        containerView.findViewById<ShapeableImageView>(R.id.friend_image_view).setProfileImage(item.profile.image)
                    } else {
                        containerView.findViewById<ShapeableImageView>(R.id.friend_image_view).setUrlAvatarImage(item.imageUrl)
                    }

                    // The label falls back from name to tag to app account. It turns gray whenever
                    // name is missing, even when the tag is shown.
                    containerView.findViewById<TextView>(R.id.friend_name_label).text =
                        item.name ?: item.tag ?: item.appAccount
                    containerView.findViewById<TextView>(R.id.friend_name_label).setTextColor(
                        ContextCompat.getColor(
                            containerView.context,
                            if (item.name == null) R.color.gray40 else R.color.black
                        )
                    )

                    // The checked state comes from selectedFriends, not from the view, because a
                    // holder can be rebound to a different friend.
                    containerView.findViewById<Checkbox>(R.id.select_friend)
                        .setChecked(fragment.selectedFriends.contains(item.appAccount), false, false)
                    // The click toggles the checkbox first and then reports its new state, so the
                    // selection matches what the user sees.
                    containerView.findViewById<LinearLayout>(R.id.friend_container)
                        .setOnClickListener {
                            containerView.findViewById<Checkbox>(R.id.select_friend).toggle()
                            fragment.friendClicked(item.appAccount, containerView.findViewById<Checkbox>(R.id.select_friend).isChecked)
                        }

                    // Each bind replaces the holder's update hook with one that reads the current
                    // selection for this item.
                    onUpdate = { _, _ ->
                        containerView.findViewById<Checkbox>(R.id.select_friend).setChecked(fragment.selectedFriends.contains(item.appAccount))
                    }

                    // The icon is only shown next to a nickname. Its key is built from the
                    // configured game, so every row requests the same icon.
                    if (item.gameNickname != null) {
                        systemImageCache.get(
                            "AppIcon_${SupercellId.sharedServices.configuration.game}.png",
                            GameIconLoaded(WeakReference(this), item, containerView)
                        )

                        containerView.findViewById<TextView>(R.id
                            .friend_playing_name_label)!!.text = item.gameNickname
                        containerView.findViewById<TextView>(R.id
                            .friend_playing_name_label)!!.visibility = View.VISIBLE

                    } else {
                        containerView.findViewById<TextView>(R.id
                            .friend_playing_name_label)!!.visibility = View.GONE
                    }

                } else if (item is ErrorRow) {
                    // Retry shows the progress bar and starts a fresh load.
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                        .setOnClickListener {
                            fragment.showLoading()
                            fragment.getFriends()
                        }
                }
            }
        }

        /**
         * Puts the loaded game icon next to the nickname label, if the holder still shows [row].
         */
        private class GameIconLoaded(
            private val reference: WeakReference<RowAdapter.RowViewHolder>,
            private val row: Row,
            private val containerView: View
        ) : (BitmapDrawable) -> Unit {
            /**
             * The holder may have been rebound to another row while the icon loaded. In that case
             * the icon is dropped.
             */
            override fun invoke(drawable: BitmapDrawable) {
                reference.get()?.let { holder ->
                    if (holder.item != row) return

                    containerView.findViewById<TextView>(R.id.friend_playing_name_label)!!.afterLaidOut {
                        TextViewCompat.setCompoundDrawablesRelative(
                            containerView.findViewById(R.id.friend_playing_name_label),
                            drawable,
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        }
    }

    private object NameComparator : Comparator<FriendRow> {
        override fun compare(a: FriendRow, b: FriendRow): Int = emptyStringsLast(a.name, b.name)
    }

    /**
     * One selectable in-game friend. Identity is the app account, and only the shown name and
     * nickname count as content changes in areContentsTheSame.
     */
    data class FriendRow(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val profile: IdPublicProfilePartial,
        val seen: Boolean = false
    ) : Row {
        /**
         * With an scid the profile name is shown; otherwise the real name, then the username.
         */
        val name = if (profile.account.scid != null)
            profile.name
        else
            realname ?: username

        /**
         * The username appears as a separate nickname only when it is not already the shown name.
         * A real name A with username B gives name A and nickname B. With no real name, the name
         * is B and there is no nickname.
         */
        val gameNickname = if (name == username) null else username
        val account = profile.account
        /**
         * Computed on each access, and null without an scid.
         */
        val tag: String? get() = profile.account.scid?.let { HashTagCodeGenerator.toCode(it) }
        override val layoutResId: Int get() = R.layout.fragment_onboarding_friends_list_item_friend

        override fun areContentsTheSame(other: Row): Boolean {
            if (other !is FriendRow) return false
            return name == other.name && gameNickname == other.gameNickname
        }

        override fun isTheSame(other: Row): Boolean = other is FriendRow && other.appAccount == appAccount
    }

    private fun updateFriends(rows: List<FriendRow>) {
        // Records which in-game friends were seen, then sorts them and adds dividers. sortedWith
        // is stable, so rows that NameComparator ranks equal keep the collator order from the
        // first sort.
        SupercellId.sharedServices.clientState.action(ClientStateStorage.Action.SawIngameFriends(rows.map { it.appAccount }))
        setRows(addDividers(rows.sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name.orEmpty() }).sortedWith(NameComparator)))
    }

    private fun showError(error: NormalizedError) {
        setRows(listOf(ErrorRow(error)))
    }

    private fun showLoading() {
        setRows(null)
    }

    /**
     * Counts only selected accounts that are still in rows. With no rows, 0/0 counts as all
     * selected, so the button offers deselect. The continue label reads skip at zero selections
     * and confirm otherwise.
     */
    private fun updateSelectedFriendsUI() {
        val rows = rows
        val allRows = rows?.mapNotNull { (it as? FriendRow)?.appAccount }
        val selectedCount = allRows?.count { selectedFriends.contains(it) } ?: 0
        val allCount = allRows?.size ?: 0
        val allSelected = selectedCount == allCount

        requireView().findViewById<TextView>(R.id.friends_selected_text_view)?.setTextKey(
            "onboarding_invite_friends_selected",
            "count" to "$selectedCount/$allCount"
        )

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)?.setTextKey(
            if (allSelected)
                "onboarding_invite_friends_deselect_all"
            else
                "onboarding_invite_friends_select_all"
        )

        requireView().findViewById<WidthAdjustingMultilineButton>(
            R.id
                .profile_continue_button
        )?.setTextKey(if (selectedCount == 0) "onboarding_skip" else "onboarding_confirm")
    }

    private class GameNameObserver(private val reference: WeakReference<OnboardingInviteFriendsPageFragment>) : (String) -> Unit {
        override fun invoke(gameName: String) {
            updateTitle(gameName)
        }

        private fun updateTitle(gameName: String) {
            // Nothing happens if the fragment has been collected or has no view.
            reference.get()?.let {
                it.view?.findViewById<TextView>(R.id.friends_title_view)?.setTextKey("onboarding_invite_friends_title", "game" to gameName)
            }
        }
    }
}
