/*
 * Renders a promotion notification inside a NotificationDialog: it inflates the promotion layout,
 * then fills it from the promotion's URLs, localized texts and text styles. Images come through
 * NetworkUtil and are applied by the small setter objects, while each text goes through
 * setTextWithStyle, which loads a font and applies color, size, line height and optional outline
 * or shadow spans over bidi-wrapped direction runs. Lifecycle callbacks and both button handlers
 * report the promotion token with an action name to the event API and log a matching analytics
 * event. A one-shot layout listener shrinks the icon once the message gets long.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.BidiFormatter
import androidx.core.widget.TextViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.openUrl
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.applyFixes
import com.sellerex.id.util.dp
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.OutlineAndShadowSpan
import com.sellerex.id.view.WidthAdjustingMultilineButton

import kotlinx.coroutines.CompletableDeferred

import kotlin.math.roundToInt

class PromotionNotificationView(dialog: NotificationDialog,
                                val promotion: IdNotification.VisibleNotification.Promotion) : NotificationDialog.NotificationView(dialog, promotion) {
    companion object {
        /**
         * Matches maximal runs of characters that are neither whitespace nor one of the escaped
         * code points in the class; each match counts as one word, both for the direction split
         * and for span placement.
         */
        private val wordsRegex = Regex("[^\u200e\u200f\u202a-\u202e\u2066-\u2069\\s]+", RegexOption.IGNORE_CASE)
    }

    /**
     * Takes its bidi context from the configured layout direction, so isRtlContext below follows
     * the app setting rather than anything detected from the text.
     */
    private val bidiFormatter = BidiFormatter.getInstance(SupercellId.sharedServices.configuration.isRTL())

    /**
     * A null style leaves color, size, line height and shadow unchanged and shows the plain text
     * without spans.
     */
    private fun TextView.setTextWithStyle(text: String, textStyle: IdNotification.VisibleNotification.Promotion.TextStyle?) {
        // Without a style or a font URL, an already failed deferred is used, so the subscription
        // below gets a failure instead of a typeface and one call covers both cases.
        val typeface = textStyle?.fontUrl?.let { NetworkUtil.getTypeface(it) }
                ?: CompletableDeferred<Typeface>().apply { completeExceptionally(Exception()) }
        typeface.subscribeUiWith(this, MessageTypefaceSetter, FallbackFontSetter) {
            textStyle?.textColor?.let {
                it.toInt().let(this::setTextColor)
            }

            textStyle?.let {
                // Clears any shadow layer on the view whenever a style is present, even a style
                // that has no shadow entry.
                setShadowLayer(0f, 0f, 0f, 0)
            }

            textStyle?.textSize?.let {
                // The size is read as density-independent pixels, not scaled pixels, so the user's
                // font scale does not enlarge it.
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.toFloat())
            }

            textStyle?.lineHeight?.let {
                // TextViewCompat.setLineHeight takes whole pixels, hence the rounding.
                TextViewCompat.setLineHeight(this, it.toInt().dp.roundToInt())
            }

            val outline = textStyle?.outline
            val shadow = textStyle?.shadow
            this.text = if (outline != null || shadow != null) {
                SpannableStringBuilder().also { builder ->
                    // Split the text into runs of one direction and bidi-wrap each run
                    var isRtl = bidiFormatter.isRtlContext
                    // previousSpanStart marks where the pending run begins and spanEnd where it
                    // currently ends; isRtl is that run's direction and starts at the context
                    // direction.
                    var previousSpanStart = 0
                    var spanEnd = 0

                    // Example in an LTR context, with a 10-character text whose words sit at 0..1
                    // (LTR), 3..6 (RTL) and 8..9 (LTR): the RTL word flushes 0..3, the last word
                    // flushes 3..7, and the tail 7..10 is appended after the loop.
                    for (word in wordsRegex.findAll(text)) {
                        val wordIsRtl = bidiFormatter.isRtl(word.value)

                        if (isRtl != wordIsRtl) {
                            // When switching into the non-context direction, the run closes at the
                            // new word's start, so the whitespace before it stays with the context
                            // run; when switching back, it closes at the previous word's end, so
                            // the whitespace joins the new run.
                            if (bidiFormatter.isRtlContext != wordIsRtl) {
                                spanEnd = word.range.first
                            }

                            // A switch at the very first word can yield an empty run, which is
                            // skipped rather than wrapped.
                            text.substring(previousSpanStart, spanEnd).takeIf {
                                it.isNotEmpty()
                            }?.let { builder.append(bidiFormatter.unicodeWrap(it)) }

                            isRtl = wordIsRtl
                            previousSpanStart = spanEnd
                        }
                        // Advances after every word, whether or not its direction changed, so the
                        // next flush covers every word since the last switch.
                        spanEnd = word.range.last + 1
                    }

                    // Flushes the final run, including trailing whitespace; empty text appends
                    // nothing and leaves the builder empty.
                    if (previousSpanStart < text.length) {
                        val length = text.length
                        builder.append(bidiFormatter.unicodeWrap(text.substring(previousSpanStart, length)))
                    }

                    // A missing outline or shadow turns into zero width, radius, offsets and
                    // color, so OutlineAndShadowSpan still receives every value.
                    val outlineColor = outline?.color ?: 0
                    val outlineWidth = outline?.width?.dp ?: 0f
                    val shadowRadius = shadow?.radius?.dp ?: 0f
                    val shadowDx = shadow?.dx?.dp ?: 0f
                    val shadowDy = shadow?.dy?.dp ?: 0f
                    val shadowColor = shadow?.color ?: 0

                    // Searches the builder rather than the input, so span offsets include any
                    // characters unicodeWrap inserted; each word gets its own span and whitespace
                    // stays unspanned.
                    wordsRegex.findAll(builder).forEach {
                        val range = it.range
                        builder.setSpan(OutlineAndShadowSpan(outlineColor, outlineWidth,
                                shadowColor, shadowRadius, shadowDx, shadowDy),
                                range.first, range.last + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } else text

            // The direction is forced from the configuration rather than detected from the text,
            // matching the bidi context used for the split.
            textDirection = if (SupercellId.sharedServices.configuration.isRTL()) {
                View.TEXT_DIRECTION_RTL
            } else {
                View.TEXT_DIRECTION_LTR
            }
        }
    }

    /**
     * With attachToRoot false the inflated view is returned unattached, and parent only supplies
     * layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
            inflater.inflate(R.layout.dialog_notification_promotion, parent, false)

    /**
     * The "dismiss" action name is sent only from here; the dismiss button itself reports
     * "cancel".
     */
    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", promotion.token)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "dismiss")
    }

    override fun onStart() {
        SupercellId.sharedServices.eventApi.setAcknowledged("show", promotion.token)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "show")
    }

    override fun onViewCreated(view: View) {
        val dialogContainer = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.applyFixes()

        val openButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton)
        openButton.applyFixes()

        val dismissButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.dismissButton)
        dismissButton.applyFixes()

        // Each image is optional: a null URL or a null result from NetworkUtil keeps the layout's
        // default look.
        promotion.backgroundUrl?.let {
            NetworkUtil.getNinePatchBitmap(it)?.successUiWith(view, BackgroundViewBackgroundSetter)
        }

        promotion.backgroundIconUrl?.let {
            NetworkUtil.getBitmap(it)?.successUiWith(view, BackgroundIconSetter)
        }

        promotion.iconUrl?.let {
            NetworkUtil.getBitmap(it)?.successUiWith(view, IconSetter)
        }

        // Texts are set only when the promotion has localization; without it the layout's own
        // texts remain.
        promotion.localization?.let {
            messageTextView.setTextWithStyle(it.messageText, promotion.messageStyle)
            dismissButton.setTextWithStyle(it.dismissButtonText, promotion.dismissButtonStyle)
            openButton.setTextWithStyle(it.openButtonText, promotion.openButtonStyle)
        }

        promotion.openButtonBackgroundUrl?.let {
            NetworkUtil.getNinePatchBitmap(it)?.successUiWith(view, OpenButtonBackgroundSetter)
        }

        openButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        openButton.setOnClickListener {
            // Disabling both buttons first stops a second tap during the fade-out from sending
            // another acknowledgment or opening the link twice.
            dismissButton.isEnabled = false
            openButton.isEnabled = false

            SupercellId.sharedServices.eventApi.setAcknowledged("link", promotion.token)
            SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Open")

            // Removal starts before the link opens; with no link, the tap only acknowledges and
            // closes.
            dialog.removeNotificationWithFadeOut(this)

            promotion.link?.let { link ->
                dialog.activity.openUrl(link)
            }
        }

        promotion.dismissButtonBackgroundUrl?.let {
            NetworkUtil.getNinePatchBitmap(it)?.successUiWith(view, DismissButtonBackgroundSetter)
        }

        dismissButton.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        dismissButton.setOnClickListener {
            dismissButton.isEnabled = false
            openButton.isEnabled = false

            SupercellId.sharedServices.eventApi.setAcknowledged("cancel", promotion.token)
            SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Dismiss")

            dialog.removeNotificationWithFadeOut(this)
        }

        // Shrink the icon once the message wraps to three or more lines
        messageTextView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Runs on every layout until the message first reaches three lines; if it never
                // does, the listener stays attached.
                if (messageTextView.lineCount >= 3) {
                    // Removed first so the resize happens once, even though resizing the icon
                    // causes more layouts.
                    messageTextView.removeOnLayoutChangeListener(this)
                    // Posted so the icon is resized after the current layout pass rather than
                    // during it.
                    messageTextView.post {
                        view.findViewById<ImageView>(R.id.iconView)?.apply {
                            // 59×55 dp, converted with dp and rounded to whole pixels.
                            layoutParams?.let { lp ->
                                lp.width = 59.dp.roundToInt()
                                lp.height = 55.dp.roundToInt()
                            }
                            // Reassigning the same params through setLayoutParams requests a new
                            // layout, which editing the fields alone would not.
                            layoutParams = layoutParams
                        }
                    }
                }
            }
        })
    }
}
