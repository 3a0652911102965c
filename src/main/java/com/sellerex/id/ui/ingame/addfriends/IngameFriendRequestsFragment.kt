/*
 * Shows the player's received friend requests as a scrolling list, with confirm and decline
 * buttons on each entry. BackStackEntry tells the main activity which navigation, head and body
 * fragments to use for this screen and how to size its panel. In onViewCreated the list is
 * attached to InviteMessagesAdapter, onFriendsChange is registered through onNextUi, and the
 * friends property is read. When the callback runs, it turns the friends result into rows, and
 * setRows both switches between the progress bar and the list and hands the rows to the adapter.
 * The adapter's button clicks call back into confirmInvite and declineInvite.
 */
package com.sellerex.id.ui.ingame.addfriends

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
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.dp
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

class IngameFriendRequestsFragment: BaseFragment() {
    /**
     * Carries no state: createFromParcel builds a fresh instance and writeToParcel writes nothing,
     * so a restored entry behaves the same as a new one.
     */
    class BackStackEntry() : BackStack.Entry() {
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }

        override val slideOnEnter: Boolean = true

        /**
         * Mobile landscape gets LandscapeBackNavigationFragment; every other configuration gets
         * the light back navigation.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if(mainActivity.resources.isMobileLandscape) {
                LandscapeBackNavigationFragment::class.java
            } else {
                LightBackNavigationFragment::class.java
            }

        /**
         * The landscape head reuses the profile head, while other layouts use the HeadFragment
         * nested below.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if(mainActivity.resources.isMobileLandscape) ProfileLandscapeHeadFragment::class.java
            else HeadFragment::class.java

        /**
         * The head is the top margin plus a fixed 68 dp strip for the title and separator.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int =
            (headTopMargin + 68.dp.roundToInt())

        override val bodyFragmentClass: Class<out BaseFragment> = IngameFriendRequestsFragment::class.java

        /**
         * Delegates to ProfileLandscapeHeadFragment, so this panel has the same width as that
         * head's layout.
         */
        override fun headWidth(mainActivity: MainActivity, containerWidth: Int, containerHeight: Int, navigationHeight: Int): Int =
            ProfileLandscapeHeadFragment.headWidth(containerWidth, containerHeight, navigationHeight)

        override fun panelLeftMargin(mainActivity: MainActivity, containerWidth: Int, containerHeight: Int, navigationHeight: Int): Int =
            ProfileLandscapeHeadFragment.panelLeftMargin(containerWidth, containerHeight, navigationHeight)

        /**
         * Wide containers get a top margin of a tenth of their width. For example, at density 1
         * the threshold is 600 px, so a 1000 px container gets 100 px and a 500 px container gets
         * 0.
         */
        override fun panelTopMargin(mainActivity: MainActivity, containerWidth: Int, containerHeight: Int, navigationHeight: Int): Int =
            if(containerWidth >= 600.dp.roundToInt()) (containerWidth * 0.1f).roundToInt()
            else 0

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = false

        /**
         * Left empty because the entry has no fields; the CREATOR rebuilds it without reading the
         * parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override fun describeContents(): Int = 0
    }

    /**
     * Portrait head showing the screen title and a separator line, inflated from its own layout.
     */
    class HeadFragment: NavigationBaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_ingame_friend_requests_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The title and separator are the views handed to the transition; they are assigned
            // before super.onViewCreated runs.
            transitionViews = listOf(
                view.findViewById<TextView>(R.id.ingame_head_title_text_view),
                view.findViewById<View>(R.id.ingame_head_separator)
            )

            super.onViewCreated(view, savedInstanceState)
        }

        companion object {
            /**
             * Only the separator id is listed, so the title text is not among the shared elements.
             */
            @JvmField
            val sharedElements: Set<Int> = setOf(
                R.id.ingame_head_separator
            )
        }
    }

    /**
     * Binds friend-request, error and message rows. Clicks on friend rows are forwarded to the
     * owning fragment through the fragment property.
     */
    internal class InviteMessagesAdapter(parent: IngameFriendRequestsFragment, rows: List<Row>) : FragmentRowAdapter<IngameFriendRequestsFragment>(parent, rows) {
        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, index: Int, row: Row) {
            val root = holder.containerView
            when(row) {
                is FriendRow -> {
                    // Whether the top and bottom corners are rounded is decided from this row's
                    // index in the adapter's data, not from the row itself.
                    root.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(index),
                        data.roundBottomCorners(index),
                        0,
                        0
                    )

                    root.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(row.image)

                    // A request with no name shows the tag instead, in gray40 rather than black,
                    // so unnamed accounts stand out.
                    root.findViewById<TextView>(R.id.friendNameLabel).text = row.name ?: row.tag
                    root.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(root.context, if(row.name != null) R.color.black else R.color.gray40))

                    root.findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(row.timestamp)

                    // Recycled holders may still carry buttons that an earlier click disabled, so
                    // both buttons are enabled again on every bind.
                    root.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    root.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    root.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Accept")
                        fragment.confirmInvite(row)
                    }

                    root.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Decline")
                        fragment.declineInvite(row)
                    }

                    // Tapping the card outside the buttons pushes the public profile for this
                    // account, passing the name, image, relationship and incoming-request blocking
                    // flag the row already holds.
                    root.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                        fragment.mainActivity?.push(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                row.account,
                                row.name,
                                row.image,
                                row.relationship,
                                row.friend.blockIncomingFriendRequests,
                                null
                            )
                        )
                    }

                }
                is ErrorRow -> {
                    // The error view's top margin is cleared here, and requestLayout is called so
                    // the new margin takes effect.
                    root.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        this.marginLayoutParams?.topMargin = 0
                        requestLayout()
                    }

                    // Retry reads the shared friends property again, the same access onViewCreated
                    // makes after registering onFriendsChange.
                    root.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.friends.friends
                    }
                }
                is MessageRow -> {
                    // The message row forces its image visible on each bind.
                    root.findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                }
            }
        }

    }


    /**
     * Null means the friends result has not arrived yet, and setRows shows the progress bar in
     * that state. A non-null list, even an empty one, shows the list instead.
     */
    private var rows: List<Row>? = null

    /**
     * These getters use requireView, so they throw if read while the fragment has no view.
     */
    override val recyclerView: RecyclerView?
        get() = requireView().findViewById(R.id.invitesList)

    override val toolbar: RelativeLayout?
        get() = requireView().findViewById(R.id.toolbar_wrapper)

    override val toolbarBackgrounds: List<View>
        get() = listOf(
            requireView().findViewById<View>(R.id.toolbar_background),
            requireView().findViewById<View>(R.id.toolbar_shadow)
        )

    /**
     * Distance in pixels the list must scroll before the toolbar background and shadow have fully
     * faded in.
     */
    override val toolbarBackgroundFadeInScrollDistance = 20.dp

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackView("In-Game - Friend Requests")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before an adapter is attached, so only the visibility switch applies here. The
        // adapter then gets its rows from its constructor on the next line.
        setRows(rows)
        requireView().findViewById<RecyclerView>(R.id.invitesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.invitesList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.invitesList).adapter = InviteMessagesAdapter(this, rows ?: emptyList())
        // The callback is registered before the friends property is read, so the result from that
        // read can reach setRows.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.friends.friends
    }

    /**
     * Stores the rows, toggles the list and progress bar, and pushes the rows to the adapter if
     * one is attached, with null passed as an empty list.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        if(rows == null) {
            requireView().findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.invitesList)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        (requireView().findViewById<RecyclerView>(R.id.invitesList)?.adapter as? InviteMessagesAdapter)?.update(rows.orEmpty())
    }

    /**
     * Failures are shown as an error popup through the activity. If the fragment has no activity
     * at that point, nothing is shown.
     */
    private fun confirmInvite(row: FriendRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.account).failUiWith(this) { fragment, it ->
            fragment.mainActivity?.showErrorMessagePopup(it)
        }
    }

    /**
     * Mirrors confirmInvite, with rejectRequest for the same account.
     */
    private fun declineInvite(row: FriendRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.account).failUiWith(this) { fragment, it ->
            fragment.mainActivity?.showErrorMessagePopup(it)
        }
    }

    /**
     * An error result becomes a single ErrorRow, and null becomes null, which shows the loading
     * state. A friends result with no received invites becomes the no-new-requests message.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { e ->
        setRows(
            when(e) {
                is Either.Right -> listOf(ErrorRow(e.value))
                is Either.Left -> {
                    if(e.value.receivedInvites.size > 0) {
                        // Only invites whose relationship is Acquaintance become FriendRows. If
                        // every invite is something else, the list ends up empty rather than
                        // showing the message. Example: timestamps 5, 9 and 7 sort to 9, 7, 5, and
                        // that becomes 9, divider, 7, divider, 5.
                        e.value.receivedInvites.mapNotNull { invite ->
                            (invite.relationship as? IdRelationshipStatus.Acquaintance)?.let { FriendRow(invite, it) }
                        }.sortedByDescending { it.timestamp }.addDividers()
                    } else {
                        listOf(MessageRow("ingame_friend_requests_no_new_requests"))
                    }
                }
                else -> null
            }
        )
    }
}

/**
 * One DividerRow instance is shared, and the same object is inserted at every divider position.
 */
private val divider = DividerRow()

// Puts a divider between consecutive rows.
private fun List<Row>.addDividers(): List<Row> {
    val res = ArrayList<Row>()

    // Each row after the first is preceded by the divider. For example, [a, b, c] becomes [a,
    // divider, b, divider, c], a single row stays alone, and an empty list stays empty.
    forEachIndexed { index, e ->
        val list = if(index == 0) {
            listOf(e)
        } else {
            listOf(
                divider,
                e
            )
        }

        res.addAll(list)
    }

    return res
}
