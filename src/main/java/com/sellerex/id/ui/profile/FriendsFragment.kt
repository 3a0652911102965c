/*
 * Builds and shows the friends tab of the profile: friend rows, a placeholder to add friends when
 * there are none, sent invites, and an error row with a retry button. The fragment subscribes to
 * the shared friends and presence streams in onViewCreated and drops them in onDestroyView. Each
 * friends event goes through updateRows, which turns it into a row list and hands it to setRows,
 * which toggles the progress bar and pushes the rows to FriendsAdapter. Presence events are kept
 * in the presences field, which both the sort in updateFriends and each bound friend row's
 * onUpdate callback read. While resumed, a fixed-rate timer can re-read the friends service when
 * websocket presence is off.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.TopRow
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.join
import com.sellerex.id.util.originalPaddingTop
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.successUi
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * One shared DividerRow instance is inserted between rows, so every divider in the list is the
 * same object.
 */
private val divider = DividerRow()

private fun List<Row>.addDividers(): List<Row> {
    // Puts the divider before every row except the first, so n rows become 2n - 1; for example [a,
    // b, c] becomes [a, divider, b, divider, c], and an empty list stays empty.
    return withIndex()
        .flatMap { (index, row) ->
            when (index) {
                0 -> listOf(row)
                else -> listOf(divider, row)
            }
        }
}

/**
 * Shows the game the friend is playing, with its icon, in the status label of [holder].
 */
private fun setFriendStatusLabel(
    holder: RowAdapter.RowViewHolder, bitmapVariantCache: VariantCache<BitmapDrawable>,
    player: String, row: Row
) {
    // Both the pending localized key and the old text are cleared first, so a recycled holder does
    // not show the previous row's status while the icon and game name load.
    holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).clearPendingTextKey()
    holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).text = null

    // the holder may have been recycled for another row by the time the assets are loaded
    val weakHolder = WeakReference(holder)
    // Two asynchronous loads are chained, first the game icon from the bitmap cache and then the
    // localized game name, so the label is written only once both have arrived.
    bitmapVariantCache.get("AppIcon_${player}.png") { drawable ->
        SupercellId.sharedServices.localAssets.getString("game_name_$player") { name ->
            val currentHolder = weakHolder.get() ?: return@getString
            // Rows are compared with equals; if the holder now shows another row, the result is
            // dropped because that newer bind started its own load.
            if (currentHolder.item != row) return@getString
            // The game placeholder is filled with a single space drawn as the icon span, then a
            // space and the game name.
            currentHolder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextKey(
                "account_friend_status_playing",
                *arrayOf("game" to SpannableStringBuilder()
                    .appendText(" ", CenteredImageSpan(drawable), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" ")
                    .append(name)
                )
            )
        }
    }
}

private fun setInGameFriendRequestNameLabel(
    holder: RowAdapter.RowViewHolder, bitmapVariantCache: VariantCache<BitmapDrawable>,
    person: String, friend: String, row: Row
) {
    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = null
    val weakHolder = WeakReference(holder)
    bitmapVariantCache.get("AppIcon_${person}.png") { drawable ->
        val currentHolder = weakHolder.get()
        if (currentHolder != null && currentHolder.item == row) {
            currentHolder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = SpannableStringBuilder()
                .appendText(" ", CenteredImageSpan(drawable), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(friend)
        }
    }
}

/**
 * Row 0 never gets a top margin, and any later row gets one unless the row before it is a TopRow.
 */
private fun List<Row>.shouldAddTopMargin(index: Int): Boolean {
    return index > 0 && this[index - 1] !is TopRow
}

/**
 * Every row except the last gets a bottom margin; in a 3-row list, indices 0 and 1 get one and
 * index 2 does not.
 */
private fun List<Row>.shouldAddBottomMargin(index: Int): Boolean {
    return index != lastIndex
}

class FriendsFragment : ViewPagerPageFragment() {

    /**
     * Binds the row kinds this screen produces: friend rows, the AddFriends placeholder and error
     * rows. Other row types get no extra binding here. The fragment is used to read presences and
     * to push new screens.
     */
    internal class FriendsAdapter(
            context: Context,
            fragment: FriendsFragment,
            data: List<Row>
    ) : FragmentRowAdapter<FriendsFragment>(fragment, data) {

        /**
         * Held weakly so pending icon loads do not keep the context alive; if the context is gone
         * when an icon arrives, that callback is skipped.
         */
        private val weakContext = WeakReference(context)
        /**
         * Loads game icons by asset key and hands back a new BitmapDrawable that wraps the same
         * bitmap, bounded to a square of friend_list_game_icon_size pixels. Setting bounds on the
         * wrapper leaves the loaded drawable's own bounds untouched. Drawables that are not
         * BitmapDrawable never reach cb.
         */
        private val systemImageCache = VariantCache<BitmapDrawable> { key, cb ->
            SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
                val context = weakContext.get() ?: return@getDrawable
                val wrappedDrawable = (drawable as? BitmapDrawable)?.let { BitmapDrawable(context.resources, it.bitmap) }
                val size = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
                wrappedDrawable?.bounds = Rect(0, 0, size, size)
                wrappedDrawable?.let { cb(it) }
            }
        }

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, item: Row) {
            val view = holder.containerView
            val itemRow = item

            if (itemRow is FriendRow) {
                // Margins and corner rounding depend on the neighbouring rows in data, so they are
                // recomputed on every bind rather than stored in the row.
                val hasTopMargin = data.shouldAddTopMargin(position)
                val topMargin = if (hasTopMargin) view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                val hasBottomMargin = data.shouldAddBottomMargin(position)
                val bottomMargin = if (hasBottomMargin) view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                view.findViewById<LinearLayout>(R.id.friendContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        topMargin,
                        bottomMargin
                )

                view.findViewById<ShapeableImageView>(R.id.friendImageView).setProfileImage(itemRow.image)
                // When the friend has no name, the tag is shown instead, and the label is grayed
                // to mark that case.
                view.findViewById<TextView>(R.id.friendNameLabel).text = itemRow.name ?: itemRow.tag
                view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(view.context, if (itemRow.name == null) R.color.gray40 else R.color.black))

                // Pending rows show a fixed pending label and never install onUpdate, so presence
                // changes do not touch them.
                if (itemRow.pending) {
                    view.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_status_pending")
                    view.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(view.context, R.color.gray60))

                    view.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.GONE
                } else {
                    // Re-evaluated whenever the presences change
                    holder.onUpdate = { _, _ ->
                        val onlineSocialAccount = fragment.presences[itemRow.account]?.entries
                                ?.filter { it.value.online }
                                ?.maxByOrNull { it.value._status!!.timestamp }
                        if (onlineSocialAccount != null) {
                            setFriendStatusLabel(holder, systemImageCache, onlineSocialAccount.key.game, itemRow)
                            view.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(view.context, R.color.black))

                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).text = onlineSocialAccount.value.username
                            // The in-game username line is hidden when the chosen presence carries
                            // no username.
                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = if (onlineSocialAccount.value.username == null) View.GONE else View.VISIBLE
                            view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.VISIBLE
                        } else {
                            view.findViewById<TextView>(R.id.friendStatusLabel).setTextKey("account_friend_status_offline")
                            view.findViewById<TextView>(R.id.friendStatusLabel).setTextColor(ContextCompat.getColor(view.context, R.color.gray60))

                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                            view.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = View.GONE
                        }
                    }
                    // Runs the callback once now, so the row is correct on its first bind and not
                    // only after the next presence change.
                    holder.onUpdate?.invoke(null, null)
                }

                // The platform click sound is turned off because the click handler plays its own
                // BUTTON_01 effect.
                view.isSoundEffectsEnabled = false
                view.setOnClickListener {
                    // Opens the public profile with the row's account, name, image and
                    // relationship data; nothing happens when the fragment has no main activity.
                    fragment.mainActivity?.push(PublicProfileFragment.BackStackEntry(
                            null,
                            itemRow.account,
                            itemRow.name,
                            itemRow.image,
                            itemRow.friend.relationship,
                            itemRow.friend.blockIncomingFriendRequests,
                            null
                    ))
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
                }
            } else if (itemRow == AddFriends) {
                view.findViewById<WidthAdjustingMultilineButton>(R.id.addFriendsButton).setOnClickListener {
                    fragment.mainActivity?.push(InviteFriendsFragment.BackStackEntry())
                }

                // Once the friends result succeeds, AddFriendsVisibilityUpdater decides how the
                // add-friends view is shown.
                SupercellId.sharedServices.friends.friends.successUi(AddFriendsVisibilityUpdater(view))
            } else if (itemRow is ErrorRow) {
                view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    // The retry click only reads the friends property of the friends service. The
                    // error row stays until a new friends event reaches onFriendsChange and
                    // replaces the rows.
                    SupercellId.sharedServices.friends.friends
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Only layouts with both the online indicator and the profile image, which are the
            // friend rows, get the indicator resized, and only after their first layout, when
            // sizes are known.
            if (holder.containerView.findViewById<View>(R.id.onlineStatusIndicator) != null &&
                    holder.containerView.findViewById<View>(R.id.friendImageView) != null) {
                holder.containerView.afterLaidOut(IndicatorSizeUpdater(holder))
            }
            return holder
        }
    }

    /**
     * Non-null only between onResume and onPause, and only when polling is enabled.
     */
    private var timer: Timer? = null

    /**
     * Latest presences, keyed by account and then by app; empty until the first presence event.
     */
    private var presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> = mapOf()
    /**
     * Last rows shown, with null meaning loading; kept so that onViewCreated can restore the list
     * when the view is recreated.
     */
    private var rows: List<Row>? = null

    /**
     * Stored as fields so that the same function instances are passed to both subscribe and
     * unsubscribe.
     */
    private val onFriendsChange = { ev: Either<IdFriends, NormalizedError>? -> updateRows(ev) }
    /**
     * A null presence map counts as empty. Rows are then rebuilt from the current friends state,
     * so the presence-based order is refreshed.
     */
    private val onPresenceChange = { ev: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? -> setPresences(ev ?: mapOf()); updateRows(SupercellId.sharedServices.friends.state) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_friends, container, false)
        // Adds list_padding_vertical to the list's stored originalPaddingTop.
        view.findViewById<RecyclerView>(R.id.friendsList).originalPaddingTop = view.findViewById<RecyclerView>(R.id.friendsList).originalPaddingTop + resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
        return view
    }

    override fun onDestroyView() {
        // Pairs with the subscriptions made in onViewCreated; without it, events would keep
        // reaching a fragment whose view is gone.
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.presences.unsubscribeOnNext(onPresenceChange)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops background polling while the page is paused; onResume creates a fresh timer.
        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()
        // A missing or zero refresh rate disables polling altogether.
        val refreshRate = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_REFRESH_RATE) ?: 0L
        if (refreshRate == 0L) {
            return
        }
        // The first delay and the period are at least 5 seconds: 2000 becomes 5000, while 30000
        // stays 30000.
        val delayTime = refreshRate.coerceAtLeast(5_000L)
        // Polling runs only when websocket presence is off. The timer thread is not a daemon, and
        // the block runs on that thread, not on the UI thread.
        if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
            timer = fixedRateTimer("profileRefresh", false, delayTime, delayTime) {
                SupercellId.sharedServices.friends.friends
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the adapter is set, so only the list and progress-bar visibility change
        // here; null rows show the progress bar.
        setRows(rows)

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManagerWrapper(context)

        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = FriendsAdapter(view.context,this, rows ?: listOf())

        // Both callbacks are removed again in onDestroyView.
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.presences.onNextUi(onPresenceChange)

        // Reads the friends property once after subscribing; the value is not used here.
        SupercellId.sharedServices.friends.friends
    }

    private fun updateRows(ev: Either<IdFriends, NormalizedError>?) {
        // Left carries the friends, Right carries an error, and null means no result yet, which is
        // shown as loading.
        when(ev) {
            is Either.Left -> {
                updateFriends(ev.value)
            }
            is Either.Right -> {
                showError(ev.value)
            }
            else -> {
                showLoading()
            }
        }
    }

    private fun updateFriends(friends: IdFriends) {
        val presences = presences
        // Successive stable sorts: online first, then named before unnamed, then by collated name
        val friendsList = friends.friends
                .map { FriendRow(it) }
                .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name })
                .sortedWith(FriendNameComparator.instance)
                .sortedWith(FriendPresenceComparator(presences))
        // Sent invites are ordered by name only, with no presence sort.
        val sentInvites = friends.sentInvites
                .map { FriendRow(it) }
                .sortedWith(compareBy(SupercellId.sharedServices.configuration.collator) { it.name })
                .sortedWith(SentInviteNameComparator.instance)

        // With no friends, the friends section becomes the AddFriends placeholder. Empty sections
        // are dropped before dividers are added, and the remaining sections are joined with
        // PendingRequestsHeader.
        val sections = listOf(
                if (friendsList.isNotEmpty()) friendsList else listOf(AddFriends),
                sentInvites)
        setRows(sections.filter { it.isNotEmpty() }.map { it.addDividers() }.join(PendingRequestsHeader))
    }

    private fun showError(error: NormalizedError) {
        // An error replaces the whole list with a single ErrorRow.
        setRows(listOf(ErrorRow(error)))
    }

    private fun showLoading() {
        setRows(null)
    }

    private fun setRows(rows: List<Row>?) {
        // Stored even when there is no view, so the next onViewCreated can show these rows.
        this@FriendsFragment.rows = rows
        if (rows == null) {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.update(rows.orEmpty())
    }

    private fun setPresences(presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) {
        this@FriendsFragment.presences = presences
        (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.notifyObservers()
    }


}
