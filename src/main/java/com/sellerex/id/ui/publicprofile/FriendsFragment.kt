/*
 * Shows the friends of the profile opened in the parent PublicProfileFragment, as one page of a
 * view pager. When the view is created, the page registers for relationship changes and fetches
 * friends by chaining the parent's account promise into FriendsListLoader. Results and failures
 * arrive through responseHandler. Every change to the friend rows goes through updateFriends,
 * which sorts and groups them, and then through setRows, which stores them and hands them to
 * FriendsAdapter. This covers a fresh load, the optimistic update after tapping Add, its rollback
 * on failure and changes pushed by the listener, while errors and the loading state call setRows
 * directly.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import java.util.Date
import com.sellerex.id.util.DividerRow

class FriendsFragment : ViewPagerPageFragment(), FriendsStorage.PublicProfileChangedListener {

    /**
     * The last rows handed to the list, including dividers and error rows, or null while loading.
     * The field lives on the fragment, so it outlives the view, and a recreated view shows these
     * rows at once while onViewCreated fetches again.
     */
    private var rows: List<Row>? = null

    /**
     * Set only in mobile landscape and attached to the parent's profile header; it is kept so that
     * onDestroyView can detach the same instance.
     */
    private var headerLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * On success, one FriendRow is built per IdFriendInfo and passed to updateFriends; on failure,
     * the error is logged and the list is replaced by a single error row.
     */
    private val responseHandler = SwitchMapper<List<IdFriendInfo>>(
        { friends: List<IdFriendInfo> ->
            updateFriends(friends.map {
                FriendRow(
                    it.account, it.name, it.image, it.relationship,
                    it.mutualFriends, it.blockIncomingFriendRequests
                )
            })
        },
        { e ->
            Log.d(this::class.java.name, "Error receiving friends " + e.message)
            showError(NormalizedError.from(e))
        }
    )

    /**
     * Binds friend rows and the error row; any other row type, such as dividers, gets no binding
     * here.
     */
    internal class FriendsAdapter(fragment: FriendsFragment, data: List<Row>) :
        FragmentRowAdapter<FriendsFragment>(fragment, data) {

        private fun TextView.setMutualFriendsTextKey(count: Int) {
            // Counts 0 and 1 have their own text keys; any other count, for example 5, uses the
            // plural key with "number" set to "5".
            when (count) {
                0 -> setTextKey("account_friend_profile_friend_status_no_mutual_friends")
                1 -> setTextKey("account_friend_profile_friend_status_single_mutual_friend")
                else -> setTextKey(
                    "account_friend_profile_friend_status_more_than_one_mutual_friends",
                    "number" to count.toString()
                )
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            with(holder.containerView) {
                when (item) {
                    is FriendRow -> {
                        // The last row of the whole list passes 0 here, where every other row
                        // passes list_padding_horizontal.
                        val paddingLeft =
                            if (position == data.size - 1) 0 else resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                        // Which corners are rounded is looked up from the whole row list at this
                        // position, not from the item alone.
                        findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                            data.roundTopCorners(position),
                            data.roundBottomCorners(position),
                            0,
                            paddingLeft
                        )
                        findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(item.image)
                        // A row without a name falls back to the tag and is drawn in gray40
                        // instead of black.
                        findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: item.tag
                        findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                            ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))
                        // Strangers show the mutual friend count, and each acquaintance state has
                        // its own key; any other status leaves the label text as it is.
                        when (item.relationship) {
                            is IdRelationshipStatus.Strangers -> findViewById<TextView>(R.id.friendStatusLabel).setMutualFriendsTextKey(
                                item.mutualFriends
                            )
                            is IdRelationshipStatus.Acquaintance.RequestSent -> {
                                findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_profile_friend_status_invite_sent")
                            }
                            is IdRelationshipStatus.Acquaintance.RequestReceived -> findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_profile_friend_status_invite_received")
                            is IdRelationshipStatus.Acquaintance.Friends -> findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_profile_friend_status_friend")
                            else -> {}
                        }
                        // Strangers get the add button and its separator but no arrow; everyone
                        // else gets the arrow only.
                        findViewById<ImageView>(R.id.arrowImageView).visibility = if (item.relationship is IdRelationshipStatus.Strangers) View.GONE else View.VISIBLE
                        findViewById<View>(R.id.buttonSeparator).visibility = if (item.relationship is IdRelationshipStatus.Strangers) View.VISIBLE else View.GONE
                        findViewById<Button>(R.id.addButton).apply {
                            visibility = if (item.relationship is IdRelationshipStatus.Strangers) View.VISIBLE else View.GONE
                            // A profile that blocks incoming requests has its add button faded to
                            // 0.4 alpha.
                            alpha = if (item.blockIncomingFriendRequests) 0.4f else 1.0f
                        }
                        // Tapping the row opens that person's public profile, built from the row's
                        // cached data; nothing happens if the fragment has no main activity.
                        findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                            fragment.mainActivity?.apply {
                                push(
                                    PublicProfileFragment.BackStackEntry(
                                        null,
                                        item.account,
                                        item.name,
                                        item.image,
                                        item.relationship,
                                        item.blockIncomingFriendRequests,
                                        null
                                    )
                                )
                            }
                        }
                        // Hands the tapped row to the fragment, which updates the list before the
                        // request completes.
                        findViewById<Button>(R.id.addButton).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click", "Add")
                            fragment.sendFriendRequest(item)
                        }
                    }
                    is ErrorRow -> {
                        val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)
                        // The error layout's top margin is cleared and a new layout is requested,
                        // so that the margin change takes effect inside the list.
                        errorContainer.marginLayoutParams?.topMargin = 0
                        errorContainer.requestLayout()
                        findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click", "Retry")
                            // Switches to the progress bar first, then fetches again through
                            // responseHandler.
                            fragment.showLoading()
                            fragment.getFriends()
                        }
                    }
                }
            }
        }

    }

    /**
     * Without a parent PublicProfileFragment, an already failed deferred holding
     * ApiError("generic") is chained instead, so the failure branch of responseHandler shows the
     * error row rather than leaving the page loading.
     */
    private fun getFriends() {
        responseHandler.next(
            (getPublicProfileFragment()?.accountPromise
                ?: CompletableDeferred<IdSocialAccount>().apply { completeExceptionally(ApiError("generic")) }).thenAsync(
                FriendsListLoader
            )
        )
    }

    private fun getPublicProfileFragment() =
        parentFragment as? PublicProfileFragment

    /**
     * Marks the row as RequestSent at once and re-sorts the list before the server answers. On
     * failure it shows the error popup and puts back the relationship the tapped row had. Both
     * steps rebuild from the FriendRows in rows only, so dividers are regenerated; if rows is
     * null, nothing changes locally.
     */
    private fun sendFriendRequest(row: FriendRow) {
        rows?.mapNotNull { it as? FriendRow }
            ?.map { if (it.isTheSame(row)) it.copy(relationship = IdRelationshipStatus.Acquaintance.RequestSent(Date())) else it }
            ?.let { updateFriends(it) }

        SupercellId.sharedServices.friends.createRequest(row.account).failUiWith(this) { _, exception ->
            mainActivity?.apply { showErrorMessagePopup(exception) }
            rows?.mapNotNull { it as? FriendRow }
                ?.map { if (it.isTheSame(row)) it.copy(relationship = row.relationship) else it }
                ?.let { updateFriends(it) }
        }
    }

    /**
     * A null value shows the progress bar and hides the list, while any list, even an empty one,
     * shows the list. The update reaches the adapter only once an adapter is set, which is not yet
     * the case when onViewCreated calls this; that call relies on the adapter built right after
     * from the same rows.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        (requireView().findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(rows.orEmpty())
    }

    private fun showError(error: NormalizedError) {
        setRows(listOf(ErrorRow(error)))
    }

    private fun showLoading() {
        setRows(null)
    }

    /**
     * Names are first ordered by the configured collator, with null treated as an empty string.
     * The second sort with NameComparator is stable, so rows it treats as equal keep their
     * collator order. For example, Ann (friend), Bob (stranger) and Cid (friend) become Ann,
     * divider, Cid, Bob.
     */
    internal fun updateFriends(friends: List<FriendRow>) {
        val collator = SupercellId.sharedServices.configuration.collator
        // Everyone with a relationship first, strangers after them, each group with dividers
        setRows(friends
            .sortedWith(compareBy(collator) { it.name ?: "" })
            .sortedWith(NameComparator)
            .groupBy { it.relationship is IdRelationshipStatus.Strangers }
            .let { listOfNotNull(it[false], it[true]) }
            .filter { it.isNotEmpty() }
            .map { addDividers(it) }
            .flatten())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_public_profile_friends, container, false)

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Public Profile Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only in mobile landscape do the progress bar and the list get top padding that follows
        // the height of the parent's profile header.
        if (resources.isMobileLandscape) {
            val defaultPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            headerLayoutListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                requireView().findViewById<View>(R.id.progressBar)?.apply {
                    val padding =
                        v.height
                    // Padding is set in a posted Runnable rather than inside the layout callback,
                    // so the change lands after the current layout pass. The post is skipped when
                    // the value already equals originalPaddingTop.
                    if (padding != originalPaddingTop) {
                        post(
                            object : Runnable {
                                override fun run() {
                                    updatePadding(
                                        top = padding
                                    )
                                }
                            }
                        )
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.friendsList)?.apply {
                    // List padding adds list_padding_vertical to the header height: a 300 px
                    // header with 24 px gives 324 px, while the progress bar uses the header
                    // height alone.
                    val padding =
                        v.height + defaultPadding
                    if (padding != originalPaddingTop) {
                        post(
                            object : Runnable {
                                override fun run() {
                                    updatePadding(
                                        top = padding
                                    )
                                }
                            }
                        )
                    }
                }
            }.also { getPublicProfileFragment()?.profileHeader?.addOnLayoutChangeListener(it) }
        }
        setRows(rows)
        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(this, rows ?: emptyList())
        // Registered before fetching, so relationship changes made elsewhere patch the rows
        // currently held.
        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)
        getFriends()
    }

    override fun onDestroyView() {
        // Detached from the header it was added to; if the parent is gone by then, nothing is
        // removed.
        headerLayoutListener?.let { getPublicProfileFragment()?.profileHeader?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        // Pairs with onViewCreated, which adds it again and fetches the friends anew.
        SupercellId.sharedServices.friends.removePublicProfileChangedListener(this)
        super.onDestroyView()
    }

    /**
     * Applies a relationship change for one account to the matching rows, rebuilding from
     * FriendRows only. The list is re-sorted only if some row matched, so a loading state (null
     * rows) or an error row is left as it is.
     */
    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        var isModified = false
        rows?.mapNotNull { row ->
            (row as? FriendRow)?.let {
                if (it.account == account) {
                    isModified = true
                    it.copy(relationship = relationship)
                } else {
                    it
                }
            }
        }?.let {
            if (isModified) {
                updateFriends(it)
            }
        }
    }

    override fun publicProfileChanged(profile: IdPublicProfile) {
        publicProfileChanged(profile.account, profile.relationship)
    }

}

/**
 * A single DividerRow instance, shared by every divider position in every list.
 */
private val divider = DividerRow()

/**
 * For example, [A, B, C] becomes [A, divider, B, divider, C]; a single row yields just that row,
 * and an empty group yields nothing.
 */
private fun addDividers(list: List<FriendRow>): List<Row> = list
        .flatMapIndexed { index, item ->
            (if (index == 0) { listOf(item) } else { listOf(divider, item) })
        }
