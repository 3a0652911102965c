/*
 * Shows a row of digit boxes for entering a numeric PIN. One transparent EditText spans the whole
 * view and takes all input, while each TextView only shows one character. Every text or focus
 * change runs updateText, which fills the boxes and selects the next empty box (blue background,
 * white text). When the last digit arrives, the keyboard is hidden, focus is dropped and the pin
 * listener fires. onMeasure and onLayout derive box widths from the view width through
 * getDigitWidth and calculateFullWidth, and SavedState keeps the pin across recreation.
 */
package com.sellerex.id.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.InnerShadow
import com.sellerex.id.util.OneDp
import com.sellerex.id.util.dp
import com.sellerex.id.util.innerShadowLayerType

import kotlin.math.roundToInt

/**
 * The children are the digit TextViews in index order, followed by the EditText, which is added
 * last so it is drawn on top and receives the touches.
 */
class PinEntryView : ViewGroup {

    /**
     * Number of boxes and the EditText's maximum length, from the digits attribute (default 6); it
     * is fixed after construction.
     */
    val digits: Int
    private val spacing: Float
    /**
     * Extra horizontal gap between the two halves of the row; it is added once, before index
     * digits / 2.
     */
    private val centerExtraSpacing: Float

    private val digitIntrinsicWidth: Float
    private val digitIntrinsicHeight: Float

    private val textViews: List<TextView>
    private val editText: EditText

    /**
     * Called after every text change, including programmatic ones from setText and pin, with the
     * view and the current EditText text.
     */
    private var pinChangedListener: ((v: PinEntryView, pin: CharSequence) -> Unit)? = null
    /**
     * Kept here instead of in the superclass: the overrides below store it, and the EditText's
     * focus handler calls it with this view.
     */
    private var focusChangeListener: OnFocusChangeListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {

        if (isInEditMode) {
            OneDp.init(context.resources) // initialize dp conversion when rendered in the layout editor
        }

        // The digits' shadow drawables and the EditText, which extends spacing above and below the
        // view, draw outside the bounds, so clipping is turned off.
        clipToPadding = false
        clipChildren = false

        val custom = context.theme.obtainStyledAttributes(attrs, R.styleable.PinEntryView, defStyleAttr, 0)

        try {
            // Attributes are read before any child is built, because the number of TextViews and
            // the input length filter both depend on digits.
            digits = custom.getInteger(R.styleable.PinEntryView_digits, 6)
            spacing = custom.getDimension(R.styleable.PinEntryView_digitSpacing, 7.dp)
            centerExtraSpacing = custom.getDimension(R.styleable.PinEntryView_digitCenterExtraSpacing, 5.dp)
            digitIntrinsicWidth =
                custom.getDimension(R.styleable.PinEntryView_digitWidth, 50.dp)
            digitIntrinsicHeight =
                custom.getDimension(R.styleable.PinEntryView_digitHeight, 48.dp)
        } finally {
            custom.recycle()
        }

        val textColorWhite = if (isInEditMode) Color.WHITE else ContextCompat.getColor(context, R.color.white)
        val textColorBlue = if (isInEditMode) Color.BLUE else ContextCompat.getColor(context, R.color.text_blue)
        val textColorBlack = if (isInEditMode) Color.BLACK else ContextCompat.getColor(context, R.color.black)
        val textColorGray = if (isInEditMode) Color.LTGRAY else ContextCompat.getColor(context, R.color.gray95)

        // The first matching state wins, so selected boxes get white text and all others black.
        val textColor = ColorStateList(
            arrayOf(
                intArrayOf(
                    android.R.attr.state_selected // selected BG is blue, therefore text should be white
                ),
                intArrayOf()
            ),
            intArrayOf(textColorWhite, textColorBlack)
        )

        textViews = (0 until digits).map { index ->
            TextView(context).apply {
                typeface = ResourcesCompat.getFont(context, R.font.supercell_text_android_md)
                setTextColor(textColor)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                gravity = Gravity.CENTER

                setLayerType(this.innerShadowLayerType, null)

                // A selected box gets a solid rounded fill; any other state falls through to the
                // empty state set and gets the inner-shadow drawable.
                var bg = StateListDrawable()
                bg.addState(
                    intArrayOf(android.R.attr.state_selected), // selected BG is blue, therefore text should be white
                    GradientDrawable().apply {
                        cornerRadius = 8.dp
                        setColor(textColorBlue)
                    }
                )

                // fake shadow
                bg.addState(
                        intArrayOf(),
                        InnerShadow.getDrawable(resources, textColorGray, 0f, 1.dp, 1.dp, 0.1f, 8.dp)
                )

                ViewCompat.setBackground(this, bg)
            }.also {
                addView(it)
            }
        }

        // invisible EditText that receives the input; the TextViews only display it
        editText = EditText(context)
        // Transparent background, transparent text and no cursor keep the EditText invisible while
        // it still takes focus and IME input.
        editText.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        editText.setTextColor(ContextCompat.getColor(context, android.R.color.transparent))
        editText.isCursorVisible = false
        // The length filter caps both typed and set text at digits characters.
        editText.filters = arrayOf(InputFilter.LengthFilter(digits))
        if (Build.VERSION.SDK_INT >= 26) {
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
        }
        editText.setInputType(
            InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI)

        // Consuming every touch stops the EditText's own cursor, selection and long-press
        // handling; the event goes to this view's onTouchEvent instead.
        editText.setOnTouchListener { v, event ->
            this.onTouchEvent(event)
            true
        }
        // Keyboard visibility follows focus, so calling requestFocus or clearFocus in code also
        // shows or hides it.
        editText.setOnFocusChangeListener { v, hasFocus ->
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .apply {
                    // this also handles the case when when focus gets gained / lost prorammatically
                    if (hasFocus) {
                        showSoftInput(editText, 0)
                    } else {
                        hideSoftInputFromWindow(editText.windowToken, 0)
                    }
                }

            // Boxes are refreshed so the selection highlight appears or disappears with focus, and
            // the selection moves to the end so new input is appended.
            updateText(editText.text, hasFocus)
            val len = editText.text.length
            editText.setSelection(len)

            focusChangeListener?.onFocusChange(this, hasFocus)
        }

        // Only afterTextChanged is used, because by then the Editable holds the final text,
        // including after the length filter has run.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateText(s, editText.hasFocus())

                // The keyboard is closed only when the last digit completes the PIN while the user
                // is typing; a full PIN set in code while unfocused just refreshes the boxes.
                if ((s?.length ?: 0) == digits && editText.hasFocus()) {
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .apply {
                            hideSoftInputFromWindow(editText.windowToken, 0)
                        }
                    editText.clearFocus()

                    // Making the EditText unfocusable keeps it from taking focus straight back
                    // after clearFocus. The posted runnable restores both flags after the current
                    // message, because turning focusable off also turns off focusable in touch
                    // mode.
                    editText.isFocusable = false
                    editText.post(object: Runnable {
                        override fun run() {
                            editText.isFocusable = true
                            editText.isFocusableInTouchMode = true
                        }
                    })
                }

                pinChangedListener?.invoke(this@PinEntryView, editText.text)
            }
        })
        editText.gravity = Gravity.BOTTOM
        addView(editText)
    }

    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return focusChangeListener
    }

    override fun setOnFocusChangeListener(focusChangeListener: OnFocusChangeListener?) {
        this.focusChangeListener = focusChangeListener
    }

    fun setOnPinChangedListener(pinChangedListener: ((v: PinEntryView, pin: CharSequence) -> Unit)?) {
        this.pinChangedListener = pinChangedListener
    }

    /**
     * Returns the live Editable of the EditText, not a copy; use pin for a snapshot string.
     */
    val text: CharSequence
        get() = editText.text

    var pin: String
        get() = text.toString()
        set(pin) {
            setText(pin)
        }

    /**
     * Longer input keeps only its first digits characters. For example, with 6 digits "12345678"
     * becomes "123456". The EditText's text watcher then updates the boxes and notifies the
     * listener.
     */
    fun setText(text: CharSequence) {
        var text = text
        if (text.length > digits) {
            text = text.subSequence(0, digits)
        }
        editText.setText(text)
    }

    val isPinComplete: Boolean
        get() {
            return editText.text.length == digits
        }

    /**
     * Does nothing when the PIN is already full. Otherwise it reads the first clipboard item, for
     * example "[123 456]": that is 9 characters, within 6 + 3, and becomes "123456" after spaces
     * and brackets are removed. The result must be exactly digits long and parse as an Int before
     * it is set.
     */
    fun testClipboardForPin() {
        if (isPinComplete) return
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Allows up to 3 extra characters so spaces and brackets can be stripped. After
            // stripping, the text must be exactly digits long and parse as a number.
            val code = clipboard?.primaryClip?.getItemAt(0)?.text
                ?.takeIf { it.length <= digits + 3 }
                ?.replace("[ \\[\\]]".toRegex(), "") // strip spaces and brackets
                ?.takeIf { it.length == digits && it.toIntOrNull() != null }
            if (code != null) {
                pin = code
                animateFullPinEntry()
            }
        } catch (ignored: Exception) {
            Log.d("#CLIPBOARD", "Reading clipboard failed")
        }
    }

    /**
     * Clearing focus hides the keyboard through the focus handler. The view then jumps to 1.4x
     * size and eases back to 1x over 700 ms.
     */
    private fun animateFullPinEntry() {
        editText.clearFocus()
        scaleX = 1.4f
        scaleY = 1.4f
        animate().scaleX(1f).scaleY(1f).setInterpolator(bezierEaseOut).setDuration(700L).start()
    }

    /**
     * On ACTION_DOWN, a focused EditText gets the keyboard shown again, for example after the user
     * dismissed it. An unfocused one requests focus, and the focus handler then shows the
     * keyboard.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (editText.hasFocus()) {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .apply {
                        showSoftInput(editText, 0)
                    }
            } else {
                editText.requestFocus()
            }

            return true
        }
        return super.onTouchEvent(event)
    }

    override fun shouldDelayChildPressedState(): Boolean = false

    /**
     * Box i shows character i, or nothing past the end. When focused, the box at index length is
     * selected; with a full PIN, the last box stays selected. For example, with 6 digits and
     * "123", box 3 is highlighted, and with "123456", box 5 is.
     */
    private fun updateText(text: CharSequence?, isFocused: Boolean) {
        val length = text?.length ?: 0
        textViews.forEachIndexed { index, view ->
            view.text = if (length > index && text != null) text.subSequence(index, index + 1).toString() else ""
            view.isSelected = isFocused && (index == length || (index == digits - 1 && length == digits))
        }
    }

    /**
     * Each box gets the measured digit width and the full height. With 6 digits, 50dp boxes, 7dp
     * spacing and 5dp extra, box 3 starts at 3 × 57 + 5 = 176dp.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        val w = getDigitWidth(width.toFloat()).roundToInt()
        textViews.forEachIndexed { index, view ->
            // the second half of the digits is shifted by the extra center spacing
            val x =
                (index * (w + spacing) + if (index >= digits / 2) centerExtraSpacing else 0f).roundToInt()
            view.layout(x, 0, x + w, height)
        }

        // the EditText reaches past the digits by the spacing above and below
        editText.layout(0, -spacing.roundToInt(), width, height + spacing.roundToInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize: Int
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.EXACTLY -> widthSize = MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.AT_MOST -> {
                // Under AT_MOST, the digit width that fits the limit is clamped to between 1 and
                // the intrinsic width, then turned back into a full width. With defaults, 300dp
                // gives boxes of about 43.3dp and a width of 300dp, while 500dp clamps to 50dp
                // boxes and a width of 340dp.
                widthSize = getDigitWidth(MeasureSpec.getSize(widthMeasureSpec).toFloat())
                    .let { if (it < 1f) 1f else if (it > digitIntrinsicWidth) digitIntrinsicWidth else it }
                    .calculateFullWidth().roundToInt()
            }
            else -> {
                widthSize = digitIntrinsicWidth.calculateFullWidth().roundToInt()
            }
        }
        val heightSize: Int
        when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> {
                heightSize = MeasureSpec.getSize(heightMeasureSpec)
            }
            MeasureSpec.AT_MOST -> {
                val ms = MeasureSpec.getSize(heightMeasureSpec)
                val intrinsic = digitIntrinsicHeight.roundToInt()
                // Height is clamped to between 1 and the intrinsic height, so the view never grows
                // past digitHeight.
                heightSize = if (ms < 1) 1 else if (ms > intrinsic) intrinsic else ms
            }
            else -> {
                heightSize = digitIntrinsicHeight.roundToInt()
            }
        }
        setMeasuredDimension(widthSize, heightSize)

        // Children are measured exactly with the same box width that onLayout computes from the
        // final width.
        val w = getDigitWidth(widthSize.toFloat()).roundToInt()

        textViews.forEach {
            it.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            )
        }

        editText.measure(
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize + spacing.roundToInt() * 2, MeasureSpec.EXACTLY)
        )
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()

        // No state is saved when the superclass returns none, so the pin is only kept alongside
        // the superclass state.
        return superState?.let {
            val state = SavedState(superState)
            state.pin = editText.text.toString()
             state
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as? SavedState
        if (savedState == null) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(savedState.superState)

        // Restoring goes through setText, so the boxes refresh and the pin listener fires. The
        // cursor is then placed at the end of the restored pin.
        savedState.pin?.let { setText(it) }
        editText.setSelection(savedState.pin?.length ?: 0)
    }

    /**
     * Inverse of calculateFullWidth: the centre gap and the digits − 1 gaps are removed, and the
     * rest is split evenly. For example, (340 − 5 − 5 × 7) / 6 = 50dp.
     */
    private fun getDigitWidth(fullWidth: Float): Float {
        return (fullWidth - centerExtraSpacing - (digits-1) * spacing) / digits
    }

    /**
     * Returns the full width needed when each digit has this width.
     */
    private fun Float.calculateFullWidth(): Float {
        // With defaults: 6 × 50 + 5 × 7 + 5 = 340dp.
        return digits * this + (digits-1) * spacing + centerExtraSpacing
    }

    private class SavedState: View.BaseSavedState {
        var pin: String? = null

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads the pin in the same order writeToParcel wrote it, after the superclass fields.
         */
        private constructor(source: Parcel) : super(source) {
            pin = source.readString()
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            super.writeToParcel(dest, flags)
            if (dest != null) {
                dest.writeString(pin)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }
            }
        }
    }

    companion object {
        /**
         * From API 28, the primary clip can be cleared directly. Older versions overwrite it with
         * a new plain-text clip. Any failure is only logged.
         */
        fun clearClipboard(context: Context) {
            try {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    clipboard?.clearPrimaryClip()
                } else {
                    clipboard?.setPrimaryClip(ClipData.newPlainText("", ""))
                }
            } catch (ignored: java.lang.Exception) {
                Log.d("#CLIPBOARD", "Clearing clipboard failed")
            }
        }
    }
}
