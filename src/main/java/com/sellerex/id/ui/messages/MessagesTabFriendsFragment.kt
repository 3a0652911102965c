/*
 * Builds the friends page of the messages screen, merging received donations and pending friend
 * requests into one list. Two callbacks subscribed in onViewCreated turn shop and friends updates
 * into row lists, store them and call updateRows. updateRows shows a spinner until both sources
 * have reported, an error row if either failed, and otherwise headed sections with dividers. The
 * rows stay on the fragment across view recreation, so a rebuilt view shows them at once. The
 * adapter binds each row kind and sends accept and decline actions back to the fragment, which
 * routes each failure to its own error handler.
 */
package com.sellerex.id.ui.messages

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference
import java.util.Locale
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.SectionHeaderRow
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Every list that addDividers builds shares this one divider instance.
 */
private val divider = DividerRow()

/**
 * Inserts a divider between consecutive rows of the same type
 */
internal fun addDividers(rows: List<Row>): List<Row> {
    // Each row is compared with its neighbour in the input, not the output, so an inserted divider
    // never affects the check. For example, rows of classes A, A, B become A, divider, A, B. A
    // section header followed by a donation row gets no divider because the classes differ.
    return rows.withIndex().flatMap {
        if (it.index > 0 && rows[it.index - 1].javaClass == it.value.javaClass) {
            listOf(divider, it.value)
        } else {
            listOf(it.value)
        }
    }
}

/**
 * Sets the donation text, then sets it again with the game icon once the icon is loaded
 */
internal fun TextView.setDonatedText(item: IdShopItem) {
    // The text is set right away without the icon so the row is readable while the image loads.
    // The first application names both the text key and the icon file, so applications must not be
    // empty, since first() throws on an empty list.
    setDonatedText(item = item, iconSized = null)

    // The view is held weakly so the pending load does not keep it alive; if it has been
    // collected, the callback does nothing.
    val textView = WeakReference(this)
    SupercellId.sharedServices.localAssets.getDrawable("pass_${item.applications.first()}.png") { drawable, _ ->
        textView.get()?.also {
            // A new BitmapDrawable is made from the loaded bitmap using the view's resources.
            // Anything that is not a BitmapDrawable gives null, and the text is then set again
            // without an icon.
            val bitmapDrawable = (drawable as? BitmapDrawable)?.let { d ->
                BitmapDrawable(it.context?.resources, d.bitmap)
            }

            // Without a context the size falls back to 0, which gives empty bounds.
            val size = it.context?.resources?.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size) ?: 0
            bitmapDrawable?.bounds = Rect(0, 0, size, size)

            it.setDonatedText(item = item, iconSized = bitmapDrawable)
        }
    }
}

/**
 * Sets the donation text, with the icon in front of each highlighted expression if given
 */
private fun TextView.setDonatedText(item: IdShopItem, iconSized: BitmapDrawable?) {
    // The key ends with the type value lowercased in the English locale so it does not change with
    // the device language; for example, application abc and type value Gift give
    // account_messages_donation_abc_gift. Each expression is then replaced by the optional icon
    // followed by the matched text. That text is uppercased in the configured locale, has its
    // spaces made non-breaking so it wraps as one unit, and is colored gold.
    setTextKey("account_messages_donation_${item.applications.first()}_${item.type.value.lowercase(Locale.ENGLISH)}") { textKey, text ->
        text.replaceExpressions { replaceText, result ->
            result.append(SpannableStringBuilder()
                .append(iconSized?.let {
                    // The icon sits on a single space covered by a centered image span. When
                    // iconSized is null this part is an empty string, so the same code serves both
                    // passes.
                    SpannableStringBuilder()
                        .appendText(
                            " ",
                            CenteredImageSpan(it),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        ).append("\u00a0") // non-breaking space after the icon
                }
                    ?: "")
                .appendText(
                    replaceText
                        .uppercase(SupercellId.sharedServices.configuration.locale)
                        .replace(" ", "\u00a0"),
                    ForegroundColorSpan(ContextCompat.getColor(
                        textKey.context,
                        R.color.text_gold
                    )) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ))
        }
    }
}

/**
 * This is false only for the last position. For example, with 3 rows, positions 0 and 1 get a
 * bottom margin and position 2 does not.
 */
internal fun shouldAddBottomMargin(rows: List<Row>, position: Int): Boolean {
    return position != rows.size - 1
}

/**
 * This is false only for the first position, so the first card in the list has no top margin.
 */
internal fun shouldAddTopMargin(rows: List<Row>, position: Int): Boolean {
    return position != 0
}

class MessagesTabFriendsFragment : ViewPagerPageFragment() {

    /**
     * Holds the last rows given to setRows, where null means still loading. It is kept outside the
     * view so onViewCreated can show the rows again.
     */
    private var rows: List<Row>? = null
    /**
     * Stays null until the first update arrives; Left holds rows and Right holds the error.
     */
    private var friendsResult: Either<List<Row>, NormalizedError>? = null
    private var shopResult: Either<List<Row>, NormalizedError>? = null
    /**
     * The parent's header drives the list padding in landscape.
     */
    private val messagesFragment: MessagesFragment? get() = parentFragment as? MessagesFragment
    private var headerLayoutChangeListener: View.OnLayoutChangeListener? = null

    /**
     * A null shop or a null item list gives a null result, which keeps the spinner showing.
     * Donations become rows ordered newest first by timestamp.
     */
    private val onShopChange: (ShopData?) -> Unit = { shopData ->
        val shopResult: Either<List<Row>, NormalizedError>? = shopData?.shopItems?.let { shopItems ->
            when (shopItems) {
                is Either.Left -> Either.Left(
                        shopItems.value.donationsReceived
                                .map { ReceivedDonationRow(it) }
                                .sortedByDescending { it.timestamp }
                )
                is Either.Right -> Either.Right(shopItems.value)
            }
        }
        setShopResult(shopResult)
    }

    private fun setShopResult(result: Either<List<Row>, NormalizedError>?) {
        shopResult = result
        updateRows()
    }

    /**
     * Only received invites whose relationship is an acquaintance become rows; the others are
     * dropped. Rows are ordered newest first.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { friends ->
        val result: Either<List<Row>, NormalizedError>? = friends?.let { model ->
            when (model) {
                is Either.Left -> Either.Left(
                        model.value.receivedInvites
                            .mapNotNull {
                                val relationship = it.relationship
                                if (relationship is IdRelationshipStatus.Acquaintance) {
                                    FriendRequestRow(it, relationship)
                                } else {
                                    null
                                }
                            }
                            .sortedByDescending { it.timestamp }
                )
                is Either.Right -> Either.Right(model.value)
            }
        }
        setFriendsResult(result)
    }

    private fun setFriendsResult(result: Either<List<Row>, NormalizedError>?) {
        friendsResult = result
        updateRows()
    }

    /**
     * The fields are copied to locals so the smart casts below hold. The friends error is checked
     * first, so if both sources fail only that error is shown. Example: two donations and no
     * invites give header, donation, divider, donation. Nothing from either source gives the
     * single no-new-messages row.
     */
    private fun updateRows() {
        val friendsResult = this.friendsResult
        val shopResult = this.shopResult

        val rows: List<Row>? = if (friendsResult == null || shopResult == null) {
            null
        } else if (friendsResult is Either.Right) {
            listOf(ErrorRow(friendsResult.value))
        } else if (shopResult is Either.Right) {
            listOf(ErrorRow(shopResult.value))
        } else {
            // An empty donation list adds no section at all, header included.
            val shopRows = shopResult.left.let { donations ->
                if (donations.isNullOrEmpty()) {
                    emptyList()
                } else {
                    listOf(
                            SectionHeaderRow("account_messages_donations_header")
                    ).plus(donations)
                }
            }

            val invitationRows = friendsResult.left.let { invitations ->
                if (invitations.isNullOrEmpty()) {
                    emptyList()
                } else {
                    listOf(
                            SectionHeaderRow("account_messages_friend_requests_header")
                    ).plus(invitations)
                }
            }

            // Donations always come before friend requests.
            val allRows = shopRows + invitationRows

            if (allRows.isEmpty()) {
                listOf(MessageRow("account_messages_no_new_messages"))
            } else {
                addDividers(allRows)
            }
        }

        setRows(rows)
    }

    /**
     * This calls requireView, so it may run only while the view exists. That holds while the
     * subscriptions are active, because they are added in onViewCreated and removed in
     * onDestroyView.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        // While loading, the list is INVISIBLE rather than GONE, so it keeps its place in the
        // layout while the spinner shows.
        if (rows == null) {
            requireView().findViewById<RecyclerView?>(R.id.messagesList)?.visibility = View.INVISIBLE
            requireView().findViewById<View?>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView?>(R.id.messagesList)?.visibility = View.VISIBLE
            requireView().findViewById<View?>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        (requireView().findViewById<RecyclerView?>(R.id.messagesList)?.adapter as? FriendsMessagesAdapter)?.update(rows.orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages_friends_page, container, false)
    }

    /**
     * The header is a view of the parent fragment, so the listener has to be taken off it
     * explicitly. Both callbacks are unsubscribed before super, so none of them reaches
     * requireView after the view is gone.
     */
    override fun onDestroyView() {
        headerLayoutChangeListener?.let { messagesFragment?.header?.removeOnLayoutChangeListener(it) }
        headerLayoutChangeListener = null
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Messages - Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list follows the header height only in mobile landscape.
        if (resources.isMobileLandscape) {
            val listPaddingVertical = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            headerLayoutChangeListener = View.OnLayoutChangeListener { header, _, _, _, _, _, _, _, _ ->
                requireView().findViewById<RecyclerView?>(R.id.messagesList)?.also {
                    // For example, a header 180 px tall with a list padding of 24 gives 204. The
                    // update is posted rather than applied inside the layout callback, and it is
                    // skipped when the value already matches.
                    val newPadding = header.height + listPaddingVertical
                    if (newPadding != it.originalPaddingTop) {
                        it.post(ListPaddingUpdater(it, newPadding))
                    }
                }
            }.also { messagesFragment?.header?.addOnLayoutChangeListener(it) }
        }

        // This runs before the adapter is attached, so it only sets visibility; the adapter below
        // is built from the same rows.
        setRows(rows)
        requireView().findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.messagesList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.messagesList).adapter = FriendsMessagesAdapter(this, rows ?: emptyList())

        SupercellId.sharedServices.shop.onNextUi(onShopChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)

        // Both sources are requested on every view creation, and the retry button on the error row
        // calls this too.
        loadContent()
    }

    private fun loadContent() {
        SupercellId.sharedServices.shop.getShopItems()
        SupercellId.sharedServices.friends.friends
    }

    /**
     * Each action sends its failure to its own error handler through failUiWith; success is not
     * handled here.
     */
    private fun confirmInvite(row: FriendRequestRow) {
        SupercellId.sharedServices.friends.acceptRequest(row.account).failUiWith(this, AcceptInviteErrorHandler.instance)
    }

    private fun declineInvite(row: FriendRequestRow) {
        SupercellId.sharedServices.friends.rejectRequest(row.account).failUiWith(this, DeclineInviteErrorHandler.instance)
    }

    private fun confirmDonation(row: ReceivedDonationRow) {
        SupercellId.sharedServices.shop.acceptDonation(row.shopItem).failUiWith(this, AcceptDonationErrorHandler.instance)
    }

    private fun declineDonation(row: ReceivedDonationRow) {
        SupercellId.sharedServices.shop.rejectDonation(row.shopItem).failUiWith(this, DeclineDonationErrorHandler.instance)
    }

    /**
     * Binding resets the button state on every call because RecyclerView reuses row holders
     * between positions.
     */
    internal class FriendsMessagesAdapter(fragment: MessagesTabFriendsFragment, rows: List<Row>) : FragmentRowAdapter<MessagesTabFriendsFragment>(fragment, rows) {

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            with(holder.containerView) {
                when (val row = item) {
                    is ReceivedDonationRow -> {

                        // Margins use the horizontal list padding dimension. For example, with 3
                        // rows, position 0 gets only a bottom margin and position 2 only a top
                        // margin.
                        val addTopMargin = shouldAddTopMargin(data, position)
                        val addBottomMargin = shouldAddBottomMargin(data, position)
                        val topMargin = if (addTopMargin) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                        val bottomMargin = if (addBottomMargin) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                        findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), topMargin, bottomMargin)
                        findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(row.image)
                        findViewById<TextView>(R.id.friendNameLabel).text = row.name ?: row.tag
                        // A row without a name shows the tag instead, in gray rather than black.
                        findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(context, if (row.name == null) R.color.gray40 else R.color.black))
                        findViewById<TextView>(R.id.friendRequestLabel).setDonatedText(row.shopItem)
                        findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(row.timestamp)

                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                        // Both buttons are disabled before the accept call, so the row cannot be
                        // accepted or declined again while the call is pending.
                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                            findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
                            findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Accept")
                            fragment.confirmDonation(row)
                        }

                        // Declining asks for confirmation first. Only Confirm calls
                        // declineDonation, and Cancel turns both buttons back on.
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                            findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
                            findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Decline")

                            val activity = fragment.mainActivity
                            if (activity != null) {
                                val confirmDialog = ConfirmDialogFragment.Builder("account_received_donation_confirm_decline_heading", "account_received_donation_confirm_decline_btn_confirm", "account_received_donation_confirm_decline_btn_cancel")
                                        .textKey("account_received_donation_confirm_decline_description")
                                        .build()

                                confirmDialog.onConfirmListener = {
                                    SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation - Confirm Decline", "click", "Confirm")
                                    fragment.declineDonation(row)
                                }

                                confirmDialog.onCancelListener = {
                                    SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation - Confirm Decline", "click", "Cancel")
                                    findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                                    findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true
                                }

                                activity.showPopupDialog(confirmDialog)
                            }
                        }

                        // Tapping a donation row opens nothing. Clearing the listener stops a
                        // reused holder from keeping the profile click of a friend request row.
                        findViewById<ConstraintLayout>(R.id.messageContainer).isEnabled = false
                        findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener(null)
                    }

                    is FriendRequestRow -> {

                        val addTopMargin = shouldAddTopMargin(data, position)
                        val addBottomMargin = shouldAddBottomMargin(data, position)
                        val topMargin = if (addTopMargin) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                        val bottomMargin = if (addBottomMargin) holder.containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                        findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), topMargin, bottomMargin)
                        findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(row.image)
                        findViewById<TextView>(R.id.friendNameLabel).text = row.name ?: row.tag
                        findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(context, if (row.name == null) R.color.gray40 else R.color.black))
                        findViewById<TextView>(R.id.friendRequestLabel).setTextKey("account_messages_friend_request")
                        findViewById<TextView>(R.id.requestStatusLabel).setTextKeyTimeAgo(row.timestamp)

                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                        // Unlike donations, only the tapped button is disabled and the other stays
                        // usable.
                        findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                            (it as? Button)?.isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Friend Request", "click", "Accept")
                            fragment.confirmInvite(row)
                        }

                        findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                            (it as? Button)?.isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Friend Request", "click", "Decline")
                            fragment.declineInvite(row)
                        }

                        // Tapping the card opens the sender's public profile, using the data
                        // already on the row.
                        findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                            fragment.mainActivity?.push(PublicProfileFragment.BackStackEntry(null, row.account, row.name, row.image, row.relationship, row.friend.blockIncomingFriendRequests, null))
                        }
                    }
                    is ErrorRow -> {
                        // The error box's top margin is set to zero and a layout is requested so
                        // the change takes effect.
                        findViewById<LinearLayout>(R.id.errorContainer).marginLayoutParams?.topMargin = 0
                        findViewById<LinearLayout>(R.id.errorContainer).requestLayout()
                        findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Messages - Friends", "click", "Retry")
                            fragment.loadContent()
                        }
                    }
                    is MessageRow -> {
                        // The empty-state row shows its image explicitly.
                        findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

}

// Applies the new top padding so the list starts below the header.
private class ListPaddingUpdater(val list: RecyclerView, val padding: Int) : Runnable {
    /**
     * The listener compares against originalPaddingTop, so once this runs, a matching header
     * height posts no further updates.
     */
    override fun run() {
        list.originalPaddingTop = padding
    }
}
