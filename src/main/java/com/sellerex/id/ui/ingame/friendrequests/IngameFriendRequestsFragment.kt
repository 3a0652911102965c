/*
 * Shows the player's received and sent friend requests in a recycler list, with accept and decline
 * buttons on received ones. Friend data arrives in handleFriendsChange, which builds a row list
 * and passes it to setRows. The list holds received requests newest first and sent requests by
 * name, with dividers, joined with pendingRequestsHeader, or else a single message or error row.
 * Null rows mean the data is still loading. setRows keeps the rows in a field so a recreated view
 * can show them again, and hands them to FriendRequestsAdapter, which binds each row type and
 * sends button clicks back to confirmInvite and declineInvite. BackStackEntry describes the screen
 * to the navigation stack, and its companion computes the panel margins from the available width.
 */
package com.sellerex.id.ui.ingame.friendrequests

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.dp
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.join
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.SectionHeaderRow

internal class IngameFriendRequestsFragment : BaseFragment() {

    /**
     * Kept as one function reference, so the same instance is passed to onNextUi each time the
     * view is created instead of a new reference per call.
     */
    private val onFriendsChange = ::handleFriendsChange
    /**
     * Last result built by handleFriendsChange, and null until data arrives. It lives on the
     * fragment rather than the view, so onViewCreated can show it again after the view is
     * recreated.
     */
    private var rows: List<Row>? = null

    /**
     * A null res yields null rows, which setRows shows as the loading spinner. Left builds the
     * request list and Right builds a single error row.
     */
    private fun handleFriendsChange(res: Either<IdFriends, NormalizedError>?) {
        val idFriends = when (res) {
            is Either.Left -> {
                // Received requests are listed newest first. For sent ones, sortedWith is stable,
                // so the second pass keeps the collated order among rows that
                // SentRowNameComparator treats as equal.
                val xs = res.value.receivedInvites
                    .map(::FriendRequestReceivedRow)
                    .sortedByDescending { it.timestamp }

                // Sorted by collated name, then rows with empty names are moved last
                val ys = res.value.sentInvites
                    .map(::FriendRequestSentRow)
                    .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name })
                    .sortedWith(SentRowNameComparator)

                // When both lists are empty, a single no-requests message is shown instead of an
                // empty list, so the spinner still gives way to visible content.
                if (xs.isEmpty() && ys.isEmpty()) {
                    listOf(MessageRow("ingame_friend_requests_no_new_requests"))
                } else {
                    // Each non-empty group gets dividers between its rows before the groups are
                    // joined. For example, three received requests become row, divider, row,
                    // divider, row.
                    listOf(xs, ys)
                        .filter { it.isNotEmpty() }
                        .map(::addDividers)
                        .join(pendingRequestsHeader)
                }
            }
            is Either.Right -> {
                // The error row carries the NormalizedError, and the adapter wires its retry
                // button.
                listOf(ErrorRow(res.value))
            }
            else -> null
        }
        setRows(idFriends)
    }

    /**
     * ConfirmFailureHandler is passed with this fragment to failUiWith and shows the exception in
     * an error popup through mainActivity. The button stays disabled from the click until the row
     * is bound again.
     */
    private fun confirmInvite(row: FriendRequestReceivedRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.account).failUiWith(this, ConfirmFailureHandler)
    }

    /**
     * Same flow as confirmInvite, but it rejects the request and reports through
     * DeclineFailureHandler.
     */
    private fun declineInvite(row: FriendRequestReceivedRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.account).failUiWith(this, DeclineFailureHandler)
    }

    /**
     * Stores rows even when there is no view, so a later onViewCreated can restore them. Null
     * hides the list and shows the progress bar, and the adapter is then given an empty list.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        when (rows) {
            null -> {
                view?.findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.INVISIBLE
                view?.findViewById<View?>(R.id.progressBar)?.visibility = View.VISIBLE
            }
            else -> {
                view?.findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.VISIBLE
                view?.findViewById<View?>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
        }
        (view?.findViewById<RecyclerView>(R.id.invitesList)?.adapter as? FriendRequestsAdapter)?.update(rows.orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)
    }

    /**
     * These are looked up on each access, so they need a created view; requireView throws
     * otherwise.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.invitesList)
    override val toolbar: RelativeLayout
        get() = requireView().findViewById(R.id.toolbar_wrapper)
    override val toolbarBackgrounds: List<View>
        get() = listOf(requireView().findViewById(R.id.toolbar_background), requireView().findViewById(R.id.toolbar_shadow))
    override val toolbarBackgroundFadeInScrollDistance: Float = 20.dp

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so returning to this screen logs another view.
        SupercellId.sharedServices.analytics.trackView("In-Game - Friend Requests")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // At this point the new RecyclerView has no adapter, so this call only sets the list and
        // spinner visibility. The adapter below is then built from the same stored rows.
        setRows(rows)
        requireView().findViewById<RecyclerView>(R.id.invitesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.invitesList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.invitesList).adapter = FriendRequestsAdapter(this, rows.orEmpty())
        // Subscribes only after the adapter is attached, so rows delivered to setRows from here on
        // reach the adapter.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.friends.friends
    }

    /**
     * Binds four row kinds by type checks, and other rows such as dividers and the header get no
     * extra binding here. data is the adapter's current row list, including dividers and the
     * header, and position indexes into it.
     */
    internal class FriendRequestsAdapter(fragment: IngameFriendRequestsFragment, rows: List<Row>) : FragmentRowAdapter<IngameFriendRequestsFragment>(fragment, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            holder.containerView.run {
                if (item is FriendRequestReceivedRow) {
                    // Every row except the first gets top padding, and every row except the last
                    // gets bottom padding, both list_padding_horizontal. In a five-row list,
                    // position 0 gets only bottom padding and position 4 only top padding.
                    val topPadding = if (shouldAddTopMargin(data, position)) {
                        resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else 0
                    val bottomPadding = if (shouldAddBottomMargin(data, position)) {
                        resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else 0

                    findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position), data.roundBottomCorners(position), topPadding, bottomPadding
                    )
                    findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    // Without a name the tag is shown, coloured gray40 instead of black.
                    findViewById<TextView>(R.id.friendNameLabel).setText(item.name ?: item.tag)

                    findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))
                    findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(item.timestamp)

                    // Both buttons are re-enabled on every bind, because a recycled view may still
                    // hold a button that an earlier click disabled.
                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    // The clicked button is disabled before the request is sent, to block repeat
                    // taps. It is enabled again only when this row is rebound.
                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener { v ->
                        (v as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Accept")
                        fragment.confirmInvite(item)
                    }
                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener { v ->
                        (v as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Decline")
                        fragment.declineInvite(item)
                    }
                    // Tapping the card opens the public profile from the row's own account, name,
                    // image and friend data, with the first and last arguments null.
                    findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                        (fragment.mainActivity)?.push(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                item.account,
                                item.name,
                                item.image,
                                item.friend.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null
                            )
                        )
                    }
                } else if (item is FriendRequestSentRow) {
                    // Sent rows use the same padding and corner rules on friendContainer, but they
                    // have no buttons and no timestamp label.
                    val topPadding = if (shouldAddTopMargin(data, position)) {
                        resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else 0
                    val bottomPadding = if (shouldAddBottomMargin(data, position)) {
                        resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else 0

                    findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position), data.roundBottomCorners(position), topPadding, bottomPadding
                    )
                    findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                    findViewById<TextView>(R.id.friendNameLabel).setText(item.name ?: item.tag)
                    findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))

                    findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        (fragment.mainActivity)?.push(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                item.account,
                                item.name,
                                item.image,
                                item.friend.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null
                            )
                        )
                    }
                } else if (item is ErrorRow) {
                    // The error container's top margin is zeroed, and requestLayout makes the
                    // changed layout params take effect.
                    findViewById<LinearLayout>(R.id.errorContainer).marginLayoutParams?.topMargin = 0
                    findViewById<LinearLayout>(R.id.errorContainer).requestLayout()
                    // Retry reads the friends property again and drops the value.
                    findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.friends.friends
                    }
                } else if (item is MessageRow) {
                    // Only the message row makes message_image visible; no other branch touches
                    // it.
                    findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Head shown above the list outside mobile landscape. Its title and separator are the
     * transition views, but only the separator is listed in sharedElements.
     */
    internal class HeadFragment : NavigationBaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_friend_requests_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            transitionViews = listOf<View>(requireView().findViewById<TextView>(R.id.ingame_head_title_text_view), requireView().findViewById(R.id.ingame_head_separator))
            super.onViewCreated(view, savedInstanceState)
        }

        companion object {
            @JvmField
            val sharedElements: kotlin.collections.Set<kotlin.Int> = setOf(R.id.ingame_head_separator)
        }
    }

    /**
     * Holds no state. writeToParcel writes nothing and the Parcel constructor reads nothing, so an
     * entry restored from a parcel is the same as a new one.
     */
    class BackStackEntry : BackStack.Entry, KParcelable {

        /**
         * Mobile landscape uses NoneHeadFragment with the close navigation; every other layout
         * gets HeadFragment with the light navigation.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) NoneHeadFragment::class.java else HeadFragment::class.java
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) LandscapeCloseNavigationFragment::class.java else LightNavigationFragment::class.java
        }

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            // The head height includes the headTopMargin inset. For example, headTopMargin = 24 and
            // density 1 give 24 + 68 = 92.
            return headTopMargin + 68.dp.roundToInt()
        }

        override fun headWidth(mainActivity: MainActivity, width: Int, sl: Int, sr: Int): Int {
            return 0
        }

        override val slideOnEnter: Boolean = true
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return false
        }

        override fun panelLeftMargin(mainActivity: MainActivity, width: Int, sl: Int, sr: Int): Int {
            return Companion.panelLeftMargin(width, sl, sr)
        }

        override fun panelTopMargin(mainActivity: MainActivity, width: Int, sl: Int, sr: Int): Int {
            return Companion.panelTopMargin(width, sl, sr)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        constructor() : super()
        constructor(parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment> = IngameFriendRequestsFragment::class.java

        companion object {

            /**
             * These are getters, so the dp conversion is recomputed on each use.
             */
            private val BODY_WIDTH_MIN
                get() = 320.dp

            private val PANEL_LEFT_MARGIN_MIN
                get() = 40.dp

            /**
             * Both creation paths produce an empty BackStackEntry, matching the empty
             * writeToParcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * The panel takes the larger of BODY_WIDTH_MIN plus sr and 55.6% of width, and the
             * margin is the width left over. If that leaves less than sl plus
             * PANEL_LEFT_MARGIN_MIN, the margin is 0. At density 1 with sl = sr = 0, width 1000
             * gives 1000 - 556 = 444, and width 350 gives 350 - 320 = 30, which is below 40, so 0.
             */
            fun panelLeftMargin(width: Int, sl: Int, sr: Int): Int {
                val panelLeftMargin = width - maxOf(BODY_WIDTH_MIN + sr, width * 0.556f).roundToInt()
                return if (panelLeftMargin < sl + PANEL_LEFT_MARGIN_MIN.roundToInt())
                    0
                else
                    panelLeftMargin
            }

            /**
             * Widths under 600 dp get no top margin, and wider ones get 10% of the width; at
             * density 1, a width of 1000 gives 100.
             */
            fun panelTopMargin(width: Int, sl: Int, sr: Int): Int {
                return if (width < 600.dp.roundToInt())
                    0
                else
                    (width * 0.1f).roundToInt()
            }
        }
    }
}

/**
 * Passed to join in handleFriendsChange when the request groups are combined.
 */
internal val pendingRequestsHeader = SectionHeaderRow("account_friends_pending_requests")

/**
 * One DividerRow instance is shared by every insertion addDividers makes.
 */
private val divider = DividerRow()

/**
 * A divider goes before each row whose class matches the previous row's class, and rows of
 * different classes stay adjacent. For example, [received, received, sent] becomes [received,
 * divider, received, sent], and an empty list stays empty.
 */
private fun addDividers(list: List<Row>): List<Row> {
    val withDividers = mutableListOf<Row>()
    list.forEachIndexed { index, item ->
        (if (index > 0 && list[index - 1].javaClass == item.javaClass) {
            listOf(divider, item)
        } else {
            listOf(item)
        }).let { withDividers.addAll(it) }
    }

    return withDividers
}

private fun shouldAddTopMargin(list: List<Row>, index: Int): Boolean {
    return index != 0
}

private fun shouldAddBottomMargin(list: List<Row>, index: Int): Boolean {
    return index != list.size - 1
}
