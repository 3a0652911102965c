/*
 * Shows a chat feed as a scrolling list of messages, refreshes it by polling, and sends typed
 * messages to the same feed. The feed id arrives through BackStackEntry in onViewCreated, which
 * sets up the list, adapter and send button and then starts loadContent. Each fetched
 * IdChatMessages passes through onMessagesChange, setMessagesResult and updateRows into setRows.
 * setRows switches between the list and the spinner and pushes the rows to ChatMessagesAdapter.
 * The polling chain is held in pollingPromise until onDestroyView cancels it, and BackStackEntry
 * also supplies panel and head layout values to the navigation host.
 */
package com.sellerex.id.ui.ingamechat

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdChatMessages
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FragmentRowAdapter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.thenUi
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.ProgressBar
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.Deferred
import kotlin.math.max
import kotlin.math.roundToInt
import com.sellerex.id.util.DividerRow

class ChatFragment : BaseFragment() {
    /**
     * Set from the back stack entry in onViewCreated before loadContent runs; because it is
     * lateinit, reading it before then throws.
     */
    private lateinit var feedId: String
    /**
     * Handle to the pending delay of the current polling cycle, kept so onDestroyView can cancel
     * it.
     */
    private var pollingPromise: Deferred<*>? = null

    override val toolbar: View
        get() = requireView().findViewById(R.id.toolbar_wrapper)

    override val recyclerView: RecyclerView?
        get() = currentRecyclerView

    private var currentRecyclerView: RecyclerView? = null

    /**
     * Last mapped fetch outcome: Left holds message rows and Right holds an error. Null means
     * nothing has loaded yet, which shows the spinner.
     */
    private var messagesResult: Either<List<Row>, NormalizedError>? = null
    private var rows: List<Row>? = null

    /**
     * A null list hides the list and shows the progress bar, while any non-null list shows the
     * list, even an empty one. The adapter always receives a list, which is empty when rows is
     * null.
     */
    private fun setRows(rows: List<Row>?) {
        this.rows = rows

        if (rows == null) {
            requireView().findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        (requireView().findViewById<RecyclerView>(R.id.messagesList)?.adapter as? ChatMessagesAdapter)?.update(rows.orEmpty())
    }

    /**
     * Derives rows from messagesResult. Null stays null and shows the spinner, an error becomes a
     * single ErrorRow, and an empty or null message list becomes a single "no new messages"
     * MessageRow. Any other message list is interleaved with dividers.
     */
    private fun updateRows() {
        setRows(messagesResult?.let { result ->
            when (result) {
                is Either.Right -> listOf(ErrorRow(result.value))
                else -> {
                    // A Left whose list is null is treated the same as an empty list.
                    val messages = result.left?.takeIf { it.isNotEmpty() } ?: emptyList()
                    if (messages.isEmpty()) {
                        listOf(MessageRow("account_messages_no_new_messages"))
                    } else {
                        addDividers(messages)
                    }
                }
            }
        })
    }

    /**
     * The only way new results enter, so the stored result and the visible rows always change
     * together.
     */
    private fun setMessagesResult(messagesResult: Either<List<Row>, NormalizedError>?) {
        this.messagesResult = messagesResult
        updateRows()
    }

    /**
     * Converts a fetch result into rows by pairing each message with the first member whose
     * senderId matches. A Right error passes through unchanged, and null stays null.
     */
    private val onMessagesChange = { result: Either<IdChatMessages, NormalizedError>? ->
        val messagesResult = result?.let { chatMessageResult ->
            when (chatMessageResult) {
                is Either.Left -> {
                    val social = chatMessageResult.value
                    // Messages whose sender is not among the members are skipped
                    val rows: List<Row> = social.messages.mapNotNull { message ->
                        social.members.firstOrNull { it.senderId == message.senderId }?.let {
                            ChatMessageRow(message, it)
                        }
                    }
                    Either.Left(rows)
                }
                is Either.Right -> Either.Right(chatMessageResult.value)
            }
        }
        setMessagesResult(messagesResult)
    }

    /**
     * Each call fetches once and schedules the next call, so loading repeats until the pending
     * delay is cancelled. Every fetched value is wrapped as Left, so this path never produces an
     * error row itself.
     */
    fun loadContent() {
        // The view check matters because onMessagesChange reaches requireView, which throws if the
        // view was destroyed while a fetch was still in flight.
        SupercellId.sharedServices.socialApi.getChatMessages(feedId).thenUi { if (view != null) onMessagesChange(Either.Left(it)) }
        // Poll for new messages again after a short delay
        pollingPromise = ofDelay(500L).thenUi { loadContent() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the keyboard on entry and resizes the window around it, so the message input stays
        // visible above the keyboard.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_messages_chat_page, container, false)
    }

    override fun onDestroyView() {
        // Stops the polling chain before the view goes away; otherwise later cycles would keep
        // fetching for a destroyed view.
        pollingPromise?.cancel()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, so returning to the screen counts as another view.
        SupercellId.sharedServices.analytics.trackView("Messages - Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backStackEntry<BackStackEntry>()?.let { backEntry ->
            feedId =  backEntry.feedId

            // Auto-scroll to new messages only while the list is scrolled to the bottom
            var isBottom = true
            // Fixed size lets the list skip re-measuring itself when its content changes.
            // stackFromEnd on the layout manager pins content to the bottom, so the newest message
            // shows first.
            requireView().findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.messagesList).layoutManager =
                LinearLayoutManagerWrapper(context).apply { stackFromEnd = true }
            val adapter = ChatMessagesAdapter(this, emptyList()).apply {
                registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        if (isBottom) {
                            // Scrolls to the last item, the newest message, so a user reading
                            // older messages further up is not pulled down.
                            requireView().findViewById<RecyclerView>(R.id.messagesList).smoothScrollToPosition(this@apply.itemCount - 1)
                        }
                    }
                })
            }
            requireView().findViewById<RecyclerView>(R.id.messagesList).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.messagesList).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // canScrollVertically(1) is false when nothing is left below, so isBottom is
                    // true exactly when the list rests at its end. It is refreshed on each scroll
                    // state change.
                    isBottom = !recyclerView.canScrollVertically(1)
                }
            })

            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.sendMessageButton).setOnClickListener {
                // Trimming makes a message of only spaces count as empty, so it is not sent.
                val message = requireView().findViewById<EditText>(R.id.editMessageView).text.toString().trim()
                if (message.isNotEmpty()) {
                    SupercellId.sharedServices.socialApi.sendChatMessage(message, feedId)
                    // The field is cleared right after the send call, without waiting for its
                    // result. The list only changes through fetched results, so the message
                    // appears once a later poll returns it.
                    requireView().findViewById<EditText>(R.id.editMessageView).text.clear()
                }
            }

            loadContent()
        } ?: run {
            // Reached when no BackStackEntry is available, so there is no feed id to load.
            SupercellId.dismiss()
        }
    }

    /**
     * Binds chat message rows and error rows. Other row types, such as dividers and the
     * empty-state message, get no extra binding here.
     */
    internal class ChatMessagesAdapter(
        fragment: ChatFragment,
        rows: List<Row>
    ) : FragmentRowAdapter<ChatFragment>(fragment, rows) {

        override fun onBindViewHolder(holder: RowAdapter.RowViewHolder, position: Int, row: Row) {
            val view = holder.containerView
            if (row is ChatMessageRow) {
                // Every row except the first gets a top margin, and every row except the last gets
                // a bottom margin, each one list padding. These positions count divider rows too.
                val topMargin = if (shouldAddTopMargin(data, position)) view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                val bottomMargin = if (shouldAddBottomMargin(data, position)) view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) else 0
                view.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(data.roundTopCorners(position), data.roundBottomCorners(position), topMargin, bottomMargin)
                // Falls back to an image built from the sender name only when both avatarImage and
                // imageURL are null or empty. In every other case both values go to
                // ProfileImage.create.
                view.findViewById<ShapeableImageView>(R.id.senderImageView).setProfileImage(
                    if (row.avatarImage.isNullOrEmpty()) {
                        if (row.imageURL.isNullOrEmpty()) {
                            ProfileImage.createRandom(row.chatSender.name)
                        } else {
                            ProfileImage.create(row.avatarImage, row.imageURL)
                        }
                    } else {
                        ProfileImage.create(row.avatarImage, row.imageURL)
                    })
                view.findViewById<TextView>(R.id.senderNameLabel).text = row.sender
                view.findViewById<TextView>(R.id.messageLabel).text = row.message
            } else if (row is ErrorRow) {
                view.findViewById<LinearLayout>(R.id.errorContainer).apply {
                    // The top margin is reset and a layout pass requested so the changed margin
                    // takes effect.
                    marginLayoutParams?.topMargin = 0
                    requestLayout()
                }
                // Retry logs an analytics event and calls loadContent, which fetches again and
                // schedules another poll.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("Chat - Messages", "click", "Retry")
                    fragment.loadContent()
                }
            }
        }
    }

    /**
     * Navigation entry carrying the feed id. It is written to and read back from a Parcel, and it
     * picks the body, head and navigation fragments and the panel geometry.
     */
    data class BackStackEntry(val feedId: String): BackStack.Entry(), KParcelable {
        /**
         * Reads the string that writeToParcel writes; a null string fails at the non-null
         * assertion.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(feedId)
        }

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = ChatFragment::class.java

        override val slideOnEnter: Boolean
            get() = true

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                LightNavigationFragment::class.java
            }

        /**
         * Reuses the left-margin rule of IngameInviteToPlayFragment's entry.
         */
        override fun panelLeftMargin(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, edgeWidth: Int): Int {
            return IngameInviteToPlayFragment.BackStackEntry.panelLeftMargin(screenWidth, screenHeight, edgeWidth)
        }

        override fun panelTopMargin(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, edgeWidth: Int): Int {
            // The panel gets a top margin of 30% of the width only when width minus height minus
            // edge width reaches 460.dp rounded. If that rounds to 1265, a 2400 by 1080 screen
            // with no edge leaves 1320 and gets a margin of 720. A 2000-wide screen leaves only
            // 920 and gets 0.
            return if (screenWidth - screenHeight - edgeWidth >= 460.dp.roundToInt()) {
                (screenWidth * 0.3f).roundToInt()
            } else {
                0
            }
        }

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = false

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return NoneHeadFragment::class.java
        }

        override fun headWidth(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, edgeWidth: Int): Int {
            return 0
        }

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            // The head is 68.dp taller than the top margin.
            return headTopMargin + (68.dp).roundToInt()
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism
             * looks up to recreate entries.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry =
                    BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private val BODY_WIDTH_MIN: Float
            get() = 320.dp
        private val PANEL_LEFT_MARGIN_MIN: Float
            get() = 40.dp

        /**
         * The margin is the width left after the body takes the larger of BODY_WIDTH_MIN plus the
         * edge and 55.6% of the screen. It is kept only if it is at least the screen height plus
         * the rounded minimum margin; otherwise it is 0. With width 2400, height 1000, no edge and
         * BODY_WIDTH_MIN below 1334.4, the body rounds to 1334. The resulting margin of 1066
         * survives only if PANEL_LEFT_MARGIN_MIN rounds to 66 or less.
         */
        fun panelLeftMargin(
            screenWidth: Int,
            screenHeight: Int,
            edgeWidth: Int
        ) = (screenWidth -
                max(
                    BODY_WIDTH_MIN + edgeWidth,
                    screenWidth * 0.556f
                ).roundToInt()
                ).takeIf { it >= screenHeight + PANEL_LEFT_MARGIN_MIN.roundToInt() } ?: 0
    }
}

/**
 * The list argument is not consulted; only the position decides.
 */
private fun shouldAddTopMargin(list: List<Row>, it: Int) = it != 0
private fun shouldAddBottomMargin(list: List<Row>, it: Int) =
    it != list.size - 1

/**
 * A single shared DividerRow instance is reused at every divider position.
 */
private val divider = DividerRow()
/**
 * Inserts a divider before each row whose class matches the class of the previous row in the input
 * list. For example, [A1, A2, B] becomes [A1, divider, A2, B]. onMessagesChange builds only
 * ChatMessageRow entries, so every message after the first gets a divider.
 */
private fun addDividers(list: List<Row>): List<Row> {
    return list
        .withIndex()
        .flatMap {
            if (it.index > 0 && list[it.index - 1]::class.java == it.value::class.java) {
                listOf(divider, it.value)
            } else {
                listOf(it.value)
            }
        }
}
