/*
 * Shows a borderless chat window for one feed, positioned over the host activity at given
 * coordinates and size, and refreshes it by polling. loadContent fetches the feed's messages, and
 * onMessagesChange pairs each message with its sender. setMessagesResult and updateRows then turn
 * the result into loading, error, empty or message rows, and setRows hands them to
 * ChatMessagesAdapter. The adapter diffs the old and new lists and applies only diffs that still
 * match its current data. Polling runs from onCreate until dismiss cancels the pending reload.
 */
package com.sellerex.id.ui.ingamechat

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdChatMessages
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.failUi
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.setupBackgroundInnerShadow
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task
import com.sellerex.id.util.thenUi
import com.sellerex.id.util.updateBackgroundAndShadow
import com.sellerex.id.view.ProgressBar
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import com.sellerex.id.util.DividerRow

/**
 * x, y, w and h feed the window layout attributes in onCreate. The activity is held only through a
 * weak reference, so onCreate bails out if it is gone.
 */
class EmbeddedIngameChatDialog(activity: Activity, private val feedId: String, private val x:Int, private val y:Int, private val w:Int, private val h:Int) : BaseDialog(activity, android.R.style.Theme_Panel) {
    private val weakActivity: WeakReference<Activity> = WeakReference(activity)
    /**
     * Three states: null means not loaded yet, Left holds message rows, and Right holds the load
     * error.
     */
    private var messagesResult: Either<List<Row>, NormalizedError>? = null
    private var rows: List<Row>? = null
    /**
     * The delayed reload scheduled by the latest loadContent call; only one is kept at a time.
     */
    private var pollingPromise: Job? = null
    private fun setMessagesResult(messagesResult: Either<List<Row>, NormalizedError>?) {
        this.messagesResult = messagesResult
        updateRows()
    }
    private fun setRows(rows: List<Row>?) {
        this.rows = rows
        // A null row list means loading, so the spinner replaces the list; any non-null list, even
        // an error row, shows the list.
        if (rows == null) {
            findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        val adapter = findViewById<RecyclerView>(R.id.messagesList)?.adapter as? ChatMessagesAdapter
        adapter?.update(rows)
    }
    /**
     * Every result change passes through here. For example, a Left holding two message rows of the
     * same class becomes [message, divider, message].
     */
    private fun updateRows() {
        val messagesResult = this.messagesResult
        val rows = when {
            messagesResult == null -> null
            // An error becomes a single ErrorRow, which the adapter binds to a retry button.
            messagesResult is Either.Right -> listOf(ErrorRow(messagesResult.value))
            else -> {
                val messages = messagesResult.left?.takeIf { it.isNotEmpty() } ?: emptyList()
                if (messages.isEmpty()) {
                    // An empty list shows one placeholder row carrying that text key instead of an
                    // empty list.
                    listOf(MessageRow("account_messages_no_new_messages"))
                } else {
                    addDividers(messages)
                }
            }
        }

        setRows(rows)
    }
    // Turns loaded chat messages into rows, skipping messages whose sender is not among the members
    private val onMessagesChange: (Either<IdChatMessages, NormalizedError>?) -> Unit =
        {
            val messages = when (it) {
                // Null stays null, so the dialog falls back to its loading state. Errors pass
                // through unchanged.
                null -> null
                is Either.Left -> Either.Left(
                    it.value.messages.mapNotNull { message ->
                        val member =
                            it.value.members.find { member -> member.senderId == message.senderId }
                        member?.let { found ->
                            EmbeddedChatMessageRow(message, found)
                        }
                    }
                )
                is Either.Right -> Either.Right(it.value)
            }
            setMessagesResult(messages)
        }

    override fun dismiss() {
        // Cancelling first stops the delayed reload from fetching again after the dialog is gone.
        pollingPromise?.cancel()
        super.dismiss()
    }

    /**
     * Each call starts a fetch and reschedules itself 500 ms later, cancelling any earlier
     * scheduled reload. A retry click therefore restarts the timer rather than adding a second
     * polling loop.
     */
    fun loadContent() {
        SupercellId.sharedServices.socialApi.getChatMessages(feedId).successUi {
            onMessagesChange(Either.Left(it))
        }.failUi { e ->
            onMessagesChange(Either.Right(NormalizedError.from(e)))
        }
        pollingPromise?.cancel()
        pollingPromise = ofDelay(500L).thenUi {
            loadContent()
        }
    }

    /**
     * The adapter is given the dialog so its error rows can trigger a reload.
     */
    class ChatMessagesAdapter(private val dialog: EmbeddedIngameChatDialog, rows: List<Row>) :
        RowAdapter(rows) {
        private val rowsUpdater =
            SwitchMapper<RowDiffUtilResult>(::updateData, { e: Exception ->
                Log.e("SCID", "Updating embedded chat view failed", e)
            })
        private fun updateData(r: RowDiffUtilResult) {
            // A diff built against a list that is no longer the adapter's data is dropped.
            // Dispatching it would apply insert and remove positions to the wrong list.
            if (data != r.oldRows) return
            // A null target list (the loading state) is stored as empty.
            data = r.newRows ?: emptyList()
            r.result.dispatchUpdatesTo(this)
        }

        override fun onBindViewHolder(holder: RowViewHolder, position: Int, row: Row) {
            val v = holder.containerView
            when (row) {
                is EmbeddedChatMessageRow -> {
                    // Every row except the first and last gets the padding on both sides. For
                    // three rows: row 0 gets bottom only, row 1 gets both, and row 2 gets top
                    // only.
                    val topMargin = if (shouldAddTopMargin(data, position)) {
                        v.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else {
                        0
                    }
                    val bottomMargin = if (shouldAddBottomMargin(data, position)) {
                        v.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else {
                        0
                    }

                    v.findViewById<ConstraintLayout>(R.id.messageContainer).updateBackgroundAndShadow(
                        data.roundTopCorners(position),
                        data.roundBottomCorners(position),
                        topMargin,
                        bottomMargin
                    )

                    v.findViewById<ShapeableImageView>(R.id.senderImageView).setProfileImage(
                        ProfileImage.create(row.avatarImage, row.imageURL)
                    )
                    v.findViewById<TextView>(R.id.senderNameLabel).text = row.sender
                    v.findViewById<TextView>(R.id.messageLabel).text = row.message
                }
                is ErrorRow -> {
                    v.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        // The error row sits flush at the top of the list.
                        marginLayoutParams?.topMargin = 0
                        requestLayout()
                    }
                    v.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Chat - Messages", "click", "Retry")
                        // This reloads at once and restarts the polling timer.
                        dialog.loadContent()
                    }
                }
            }
        }

        fun update(rows: List<Row>?) {
            // The adapter's data at request time is captured, so the diff result carries the list
            // it was computed from and updateData can check it.
            val oldRows = data
            rowsUpdater.next(task {
                val rowsDiffUtilCallback = RowDiffUtilCallback.create(oldRows, rows)

                val result = DiffUtil.calculateDiff(rowsDiffUtilCallback)
                RowDiffUtilResult(oldRows, rows, result)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity has been collected, the dialog is left without content.
        val activity = weakActivity.get() ?: return

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.setGravity(Gravity.TOP or Gravity.LEFT)
        val locale = SupercellId.sharedServices.configuration.locale
        // Inflating through a context with the configured locale makes layout strings resolve in
        // that locale rather than the device's.
        val configuration = Configuration(activity.resources.configuration).apply {
            setLocale(locale)
        }
        val localeContext = activity.createConfigurationContext(configuration)
        val view = LayoutInflater.from(localeContext).inflate(
            R.layout.fragment_chat_messages_chat_page, null, false
        ).apply {
            // Layout direction follows the configured RTL flag, not the inflated locale.
            ViewCompat.setLayoutDirection(this, if (SupercellId.sharedServices.configuration.isRTL()) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            })
        }
        setContentView(view)
        (findViewById<EditText>(R.id.editMessageView).parent as? View)
            ?.setupBackgroundInnerShadow(0f, 1f, 1f, 0.1f, 8f)

        window?.attributes = window?.attributes?.also {
            // With BOTTOM|LEFT gravity, x and y are offsets from the screen's bottom-left corner; w and
            // h size the window.
            it.gravity = Gravity.BOTTOM or Gravity.LEFT
            it.x =x
            it.y =y
            it.width =w
            it.height = h
        }

        // Starts true, so the first load scrolls to the newest message.
        var isBottom = true
        findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.messagesList).layoutManager = LinearLayoutManagerWrapper(localeContext).apply {
            // Items are stacked from the bottom so short conversations sit next to the input
            // field, as in a chat.
            stackFromEnd = true
        }
        val adapter = ChatMessagesAdapter(this, emptyList()).apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Auto-scrolls to the last row on insertions only when the user was already at
                    // the end; otherwise it keeps their scroll position.
                    if (isBottom) findViewById<RecyclerView>(R.id.messagesList).smoothScrollToPosition(this@apply.itemCount - 1)
                }
            })
        }
        findViewById<RecyclerView>(R.id.messagesList).adapter = adapter
        findViewById<RecyclerView>(R.id.messagesList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Updated whenever the scroll state changes. It is true when the list cannot
                // scroll further down.
                isBottom = !recyclerView.canScrollVertically(1)
            }
        })

        findViewById<WidthAdjustingMultilineButton>(R.id.sendMessageButton).setOnClickListener {
            val text = findViewById<EditText>(R.id.editMessageView).text.toString().trim()
            // Whitespace-only input is ignored.
            if (text.isNotEmpty()) {
                // The send result is not used, and the field is cleared at once. The sent message
                // reaches the list only when a later fetch returns it.
                SupercellId.sharedServices.socialApi.sendChatMessage(text,feedId)
                findViewById<EditText>(R.id.editMessageView).text.clear()
            }
        }

        // Starts the first fetch and the polling loop.
        loadContent()
    }

    override fun show() {
        Log.d("SCID", "EmbeddedIngameChatDialog.show()")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window is shown while not focusable and made focusable right after. NOT_TOUCH_MODAL
        // lets touches outside the window reach the windows behind it.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        super.show()
        // With focusability restored, the message field can take keyboard input.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}

/**
 * Margins depend only on position, so divider rows count toward first and last.
 */
private fun shouldAddTopMargin(list: List<Row>, it: Int) = it != 0
private fun shouldAddBottomMargin(list: List<Row>, it: Int) =
    it != list.size - 1

/**
 * One shared DividerRow instance is inserted for every divider.
 */
private val divider = DividerRow()
private fun addDividers(list: List<Row>): List<Row> {
    return list
        .withIndex()
        .flatMap {
            // A divider goes between two neighbours only when they have the same runtime class.
            // For example, [message, error] gets none, while [message, message] gets one.
            if (it.index > 0 && list[it.index - 1]::class.java == it.value::class.java) {
                listOf(divider, it.value)
            } else {
                listOf(it.value)
            }
        }
}
