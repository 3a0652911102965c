/*
 * Binds remote-asset strings, hints and images to Android views, with the results arriving through
 * callbacks. Each setter builds a callback object, records it in a per-view weak map, and then
 * asks the shared localAssets service or NetworkUtil for the asset. When a result arrives, the
 * callback first checks that it is still the entry registered for its view, so a later setter call
 * or a clearPending* call makes earlier pending results be dropped. Text setters rewrite bracketed
 * expressions through the replaceExpressions variants before assigning. Image setters fall back
 * from a URL bitmap, to an avatar cut from the portraits atlas, to the unknown-user image, and
 * fade in assets reported as EXTERNAL.
 */
package com.sellerex.id.ui.remoteassets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeUiWith

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap

// region Android TextView Simple Replacements

private val lastTextViewTextKeyCallbacks = Collections.synchronizedMap(WeakHashMap<TextView, (txt: String) -> Unit>())

/**
 * Sets the text key for the TextView
 *
 * @param textKey the remote assets text key
 * @param cb optional callback to push back how the text that originated from the text key will be used
 */
fun TextView.setTextKey(textKey: String, cb: ((TextView, String) -> CharSequence)? = null) {

    // The callback is stored as a value in a WeakHashMap keyed by this view. If it captured the
    // view strongly, the value would keep its own key reachable and the entry would never be
    // cleared, so only a weak reference is held.
    val selfRef = WeakReference(this)

    // An object expression is used instead of a lambda so that `this` inside invoke is the
    // callback itself, which the identity check against the map entry needs.
    val callback = object : (String) -> Unit {
        override fun invoke(txt: String) {
            val strongRef = selfRef.get() ?: return
            // Ignores stale results. Example: setTextKey("a") then setTextKey("b") on the same
            // view. If "a" resolves last, its callback no longer matches the stored entry and the
            // text stays as set by "b".
            if (lastTextViewTextKeyCallbacks[strongRef] != this) return
            // cb produces the final text; without it the raw asset string is shown unchanged.
            var newVal: CharSequence = cb?.invoke(strongRef, txt) ?: txt
            strongRef.text = newVal
        }
    }

    // Registration comes before the request, so a callback that fires during getString already
    // finds itself in the map.
    lastTextViewTextKeyCallbacks[this] = callback
    SupercellId.sharedServices.localAssets.getString(textKey, callback)
}

/**
 * The receiver is placed unescaped inside the markup, so any HTML tags or entities it contains are
 * parsed too. FROM_HTML_MODE_LEGACY is passed on API 24 and above, and the one-argument overload
 * is used below that.
 */
fun String.bold(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml("<b>${this}</b>", Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml("<b>${this}</b>")
    }
}

/**
 * Sets the TextView text key, provided the replacements
 *
 * @param textKey the remote assets text key
 * @param replacements key-value pairs whose values will be inserted where a [key] (with brackets) is present
 * @param replacementNotFound an optional block giving the value for a key missing from [replacements]
 * @param replacementsCallback an optional block to receive the TextView and the text before the replacements
 */
fun TextView.setTextKey(
    textKey: String,
    replacements: Map<String, CharSequence>,
    replacementNotFound: ((String) -> CharSequence)? = null,
    replacementsCallback: ((TextView, CharSequence) -> Unit)? = null
) {

    // replacementsCallback sees the asset text before any substitution.
    setTextKey(textKey) { t, baseTxt ->
        replacementsCallback?.invoke(t, baseTxt)
        // Each [key] becomes its map value, or else the replacementNotFound value. If both are
        // null nothing is appended, so "Hi [name]" with an empty map and no fallback becomes "Hi
        // ".
        baseTxt.replaceExpressions { content, builder ->
            (replacements[content] ?: replacementNotFound?.invoke(content))?.let {
                builder.append(it)
            }
        }
    }
}

/**
 * Copies the text character by character into a new builder, handing each [content] whose closing
 * bracket exists to block, which decides what to append in its place. Brackets do not nest:
 * "[a[b]" passes "a[b" to block, and an unclosed "x [y" comes out as "x [y".
 */
fun CharSequence.replaceExpressions(block: (content: String, builder: SpannableStringBuilder) -> Unit): SpannableStringBuilder {

    var i = 0

    val result = SpannableStringBuilder()

    while (i < length) {

        var c = get(i)

        if (c == '[') {

            // Skips the opening bracket so the content starts after it.
            i++

            val startIndex = i

            // scan to the closing bracket, stopping at the end of the text
            while (i < length && get(i) != ']') {
                i++
            }

            // If i is still inside the text, it points at the closing bracket.
            if (i < length) {

                // block gets the content without brackets; the shared i++ below then steps past
                // the closing bracket.
                block(subSequence(startIndex, i).toString(), result)
            } else {
                // No closing bracket: keep the rest of the text, bracket included.
                result.append(subSequence(startIndex - 1, length))
            }
        } else {
            result.append(c)
        }
        // Advances past the copied character or the closing bracket. After an unclosed bracket i
        // already equals length, so the loop ends.
        i++
    }

    if (i < length) {
        result.append(get(i))
    }
    return result
}

/**
 * Syntax:
 * [content]${key:value}
 *
 * Example:
 * [App Support]${url:link}
 *
 */
private val expressionsRegex by lazy { Regex("\\[([^\\[]+)\\]((?:\\\$\\{[a-zA-Z]+:?[^\\}]*\\})+)") }
/**
 * Together these regexes parse expressions like [text]${key:value}. Group 1 is the bracket text,
 * which contains no '['. Group 2 is one or more directly following ${...} blocks, each split into
 * a letters-only key and an optional value after the colon.
 */
private val expressionParametersRegex by lazy { Regex("\\\$\\{([a-zA-Z]+):?([^\\}]*)\\}") }

/**
 * Copies the text between matches unchanged and replaces each match by its bracket text with spans
 * on it. Example: "Tap [here]${highlight}${url:x}" gives "Tap here". "here" carries URLSpan("x"),
 * plus a ForegroundColorSpan when highlightColor is not null.
 */
fun CharSequence.replaceExpressions(highlightColor: Int?): SpannableStringBuilder {

    val result = SpannableStringBuilder()

    var startIndex = 0

    for (expressionMatch in expressionsRegex.findAll(this)) {

        // Appends the plain text that precedes this match.
        result.append(subSequence(startIndex, expressionMatch.range.first))

        // The next plain segment starts just after the match's last ${...} block.
        startIndex = expressionMatch.range.last + 1

        val rawText = expressionMatch.groupValues[1]

        val parameters = expressionParametersRegex.findAll(expressionMatch.groupValues[2])
            .map { it.groupValues[1] to it.groupValues[2] }

        // The start is recorded before appending, so every span covers exactly the bracket text.
        val textStartIndex = result.length
        result.append(rawText)

        for (param in parameters) {
            val key = param.first
            val value = param.second

            // Keys other than url and highlight are dropped without effect, and highlight ignores
            // its value.
            when (key) {
                "url" -> result.setSpan(URLSpan(value), textStartIndex, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                "highlight" -> {
                    if (highlightColor != null) {
                        result.setSpan(ForegroundColorSpan(highlightColor), textStartIndex, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }

    // Appends the trailing text; with no matches at all, the whole input is copied.
    if ((startIndex < length)) {
        result.append(subSequence(startIndex, length))
    }

    return result
}


/**
 * Sets the text key for the TextView. Expressions of the form
 * [text]${key:value} are replaced by the text with the modifiers applied
 * (url: link span, highlight: [highlightColor] span).
 *
 * @param textKey the remote assets text key
 */
fun TextView.setTextKeyWithModifiers(textKey: String, highlightColor: Int? = null) {

    setTextKey(textKey) { _, baseTxt ->
        val res = baseTxt.replaceExpressions(highlightColor)

        // Only spans created by url modifiers count as links here.
        val hasLink = res.getSpans(0, res.length, URLSpan::class.java).isNotEmpty()

        if (hasLink) {
            // An existing movement method is kept. Otherwise LinkMovementMethod is installed so
            // that URLSpans respond to taps.
            movementMethod = movementMethod ?: LinkMovementMethod.getInstance()
            linksClickable = true
        }
        res
    }
}

/** Sets the text key into this TextView, replacing each [key] with its value from [replacements]. */
fun TextView.setTextKey(
    textKey: String,
    vararg replacements: Pair<String, CharSequence>,
    replacementNotFound: ((String) -> CharSequence)? = null
) {
    // The pairs become a map; on duplicate keys toMap keeps the last pair.
    setTextKey(textKey, replacements.toMap(), replacementNotFound)
}

fun TextView.setTextKeyLinkSpanned(
    textKey: String,
    what: Any,
    flags: Int
) {
    // Every bracketed expression is passed to appendText with the same what object and flags.
    setTextKey(textKey) { _, baseTxt ->
        baseTxt.replaceExpressions { txt, resultTxt ->
            resultTxt.appendText(txt, what, flags)
        }
    }
}


fun TextView.setTextKeyURLSpan(
    textKey: String,
    urlKey: String,
    callback: ((TextView, CharSequence) -> Unit)? = null
) {

    // callback runs twice, first with the raw asset text and then, through also, with the
    // rewritten result.
    setTextKey(textKey) { t, baseTxt ->
        callback?.invoke(t, baseTxt)

        baseTxt.replaceExpressions { content, builder ->

            val urlStr = SupercellId.sharedServices.localAssets.instantString(urlKey)

            if (urlStr != null) {
                builder.appendText(content, URLSpan(urlStr), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                builder.append(content)
            }
        }.also { callback?.invoke(t, it) }
    }
}


/** Convenience method to TextView.setTextKey for when replacements are all bold. */
fun TextView.setTextKeyBoldReplacements(textKey: String) {

    // Every bracketed expression is replaced by its content in bold; no map lookup happens.
    setTextKey(textKey) { _, baseTxt ->
        baseTxt.replaceExpressions { content, builder ->
            builder.append(content.bold())
        }
    }
}

/**
 * Picks a unit from elapsed milliseconds: below an hour, a day, a week, 30 days or 365 days. The
 * count is truncated. Example: 5,400,000 ms (90 min) picks the hour key with value 1. For a future
 * date diff is negative and the minute branch runs; -90,000 ms gives -1.
 */
fun TextView.setTextKeyTimeAgo(date: Date) {
    val now = Calendar.getInstance().time

    val diff = now.time - date.time

    val key: String
    val value: Long

    when {
        diff < 3600000L -> {
            key = "date_util_time_ago_minute"
            value = diff / 60000L
        }
        diff < 86400000L -> {
            key = "date_util_time_ago_hour"
            value = diff / 3600000L
        }
        diff < 604800000L -> {
            key = "date_util_time_ago_day"
            value = diff / 86400000L
        }
        diff < 2592000000L -> {
            key = "date_util_time_ago_week"
            value = diff / 604800000L
        }
        diff < 31536000000L -> {
            key = "date_util_time_ago_month"
            value = diff / 2592000000L
        }
        else -> {
            key = "date_util_time_ago_year"
            value = diff / 31536000000L
        }
    }

    // The chosen string is expected to contain [time], which receives the count.
    setTextKey(key, mapOf("time" to value.toString()))
}

/**
 * Example: 192,600,000 ms remaining gives days = 2 and hours = 19,800,000 / 3,600,000 = 5. For a
 * past date both values clamp to 0 and the hours key is used.
 */
fun TextView.setTextKeyEndsIn(date: Date) {
    val now = Calendar.getInstance().time

    val diff = date.time - now.time

    val hours = maxOf(0L, (diff % 86400000L) / 3600000L)
    val days = maxOf(0L, diff / 86400000L)

    // Both values are always supplied, so either string may reference [hours] and [days].
    setTextKey(when {
        days > 0 -> "date_util_ends_in_days"
        else -> "date_util_ends_in_hours"
    }, mapOf("hours" to hours.toString(), "days" to days.toString()))
}
// endregion

// region Android ImageView Simple Replacements

/**
 * Set the source drawable of the image key into this ImageView.
 *
 * @param srcKey the remote assets image key
 * @param fadeIn in animation over the drawable
 */
fun ImageView.setSrcKey(srcKey: String, fadeIn: Boolean = true) {

    val selfRef = WeakReference(this)

    val callback = object : (Drawable, AssetLocation) -> Unit {

        override fun invoke(it: Drawable, type: AssetLocation) {
            val strongRef = selfRef.get() ?: return
            if (lastImageViewSrcKeyCallbacks[strongRef] != this) return

            strongRef.setImageDrawable(it)

            // The fade runs only for EXTERNAL assets. It goes from 0 back to the view's current
            // alpha over 300 ms instead of forcing full opacity.
            if (fadeIn && type == AssetLocation.EXTERNAL) {
                with(strongRef) {
                    val alpha = getAlpha()
                    setAlpha(0f)
                    animate().alpha(alpha).setDuration(300).start()
                }
            }

        }
    }

    // This map is shared with every image setter below, so any of them supersedes a pending
    // request from another on the same view.
    lastImageViewSrcKeyCallbacks[this] = callback

    SupercellId.sharedServices.localAssets.getDrawable(srcKey, callback)
}

fun ImageView.setProfileImage(
    profileImage: ProfileImage?,
    fadeIn: Boolean = true
) {
    // Only Avatar supplies an avatar string and only Image supplies a URL. Any other value,
    // including null, passes two nulls and ends with the unknown-user image.
    _setProfileImage(
        this,
        (profileImage as? ProfileImage.Avatar)?.avatarImage,
        (profileImage as? ProfileImage.Image)?.url,
        null,
        fadeIn
    )
}

fun ShapeableImageView.setUrlAvatarImage(
    avatarImage: String?,
    fadeIn: Boolean = true
) = _setUrlAvatarImage(this, avatarImage, fadeIn)

fun ImageView.setMyProfileImage(
    myProfileImage: MyProfileImage?,
    fadeIn: Boolean = true
) {
    // An UnderReviewImage URL is passed separately and takes priority over the other URL.
    _setProfileImage(
        this,
        (myProfileImage as? MyProfileImage.Avatar)?.avatarImage,
        (myProfileImage as? MyProfileImage.Image)?.url,
        (myProfileImage as? MyProfileImage.UnderReviewImage)?.url,
        fadeIn
    )
}

private fun _setUrlAvatarImage(
    _this: ImageView,
    avatarImage: String?,
    fadeInExternalDrawable: Boolean = true
) {

    val selfRef = WeakReference(_this)

    // Clears the previous picture at once, so a recycled view does not show stale content while
    // the bitmap loads.
    _this.setImageDrawable(null)

    // With no URL, the unknown-user image is shown; setAvatarImage registers its own callback,
    // replacing any earlier one.
    if (avatarImage == null) {
        _this.setAvatarImage(null, fadeInExternalDrawable)
        return
    }

    val callback = object : (Bitmap?, AssetLocation) -> Unit {
        override fun invoke(it: Bitmap?, location: AssetLocation) {
            val strongRef = selfRef.get() ?: return

            if (lastImageViewSrcKeyCallbacks[strongRef] != this) return

            if (it != null) {

                strongRef.setImageBitmap(it)

                if (fadeInExternalDrawable && location == AssetLocation.EXTERNAL) {
                    with(strongRef) {
                        val alpha = getAlpha()
                        setAlpha(0f)
                        animate().alpha(alpha).setDuration(300).start()
                    }
                }

            } else {

                // A failed or empty download falls back to the unknown-user image.
                strongRef.setAvatarImage(null, fadeInExternalDrawable)

            }
        }
    }

    lastImageViewSrcKeyCallbacks[_this] = callback

    val tStart = System.currentTimeMillis()
    NetworkUtil.getBitmap(avatarImage)
        .subscribeUiWith(
            _this,
            { _, t: Bitmap ->
                val tStop = System.currentTimeMillis()
                // The source is guessed from elapsed time. Example: 40 ms counts as
                // PERSISTENT_STORAGE, so there is no fade; 250 ms counts as EXTERNAL and fades in.
                val res = if (tStop - tStart < 100) AssetLocation.PERSISTENT_STORAGE else AssetLocation.EXTERNAL
                callback.invoke(t, res)
            },
            { _, _ ->
                callback.invoke(null, AssetLocation.CACHE)
            }
        )
}

private fun _setProfileImage(
    _this: ImageView,
    avatarImage: String?,
    imageUrl: String?,
    underReviewImageUrl: String? = null,
    fadeInExternalDrawable: Boolean = true
) {

    val selfRef = WeakReference(_this)

    _this.setImageDrawable(null)

    // The under-review URL wins; the avatar string is used only when no URL is present or the
    // download fails.
    val chosenImageUrl = underReviewImageUrl ?: imageUrl

    if (chosenImageUrl == null) {
        _this.setAvatarImage(avatarImage, fadeInExternalDrawable)
        return
    }

    val callback = object : (Bitmap?, AssetLocation) -> Unit {
        override fun invoke(it: Bitmap?, location: AssetLocation) {
            val strongRef = selfRef.get() ?: return

            if (lastImageViewSrcKeyCallbacks[strongRef] != this) return

            if (it != null) {

                strongRef.setImageBitmap(it)

                if (fadeInExternalDrawable && location == AssetLocation.EXTERNAL) {
                    with(strongRef) {
                        val alpha = getAlpha()
                        setAlpha(0f)
                        animate().alpha(alpha).setDuration(300).start()
                    }
                }

            } else {

                // The fallback shows the avatar, which in turn falls back to the unknown-user
                // image when avatarImage is null or cannot be parsed.
                strongRef.setAvatarImage(avatarImage, fadeInExternalDrawable)

            }
        }
    }

    lastImageViewSrcKeyCallbacks[_this] = callback

    val tStart = System.currentTimeMillis()
    NetworkUtil.getBitmap(chosenImageUrl)
        .subscribeUiWith(
            _this,
            { _, t: Bitmap ->
                val tStop = System.currentTimeMillis()
                val res = if (tStop - tStart < 100) AssetLocation.PERSISTENT_STORAGE else AssetLocation.EXTERNAL
                callback.invoke(t, res)
            },
            { _, _ ->
                callback.invoke(null, AssetLocation.CACHE)
            }
        )
}

/**
 * The value type uses a star projection because the callbacks take either a Drawable or a Bitmap?.
 * Only identity is compared, and the keys are weak.
 */
private val lastImageViewSrcKeyCallbacks: MutableMap<ImageView, Function2<*, AssetLocation, Unit>> =
    Collections.synchronizedMap(WeakHashMap())

/**
 * After removal, any in-flight image callback for this view returns without touching it.
 */
fun ImageView.clearPendingImage() {
    lastImageViewSrcKeyCallbacks.remove(this)
}

fun TextView.clearPendingTextKey() {
    lastTextViewTextKeyCallbacks.remove(this)
}
// endregion

// region Android EditText Simple Replacements

/**
 * Sets the text key hint for the EditText
 *
 * @param hintKey the remote assets hint key
 */
fun EditText.setHintKey(hintKey: String) {

    val selfRef = WeakReference(this)

    val callback = object : (String) -> Unit {
        override fun invoke(txt: String) {
            val strongRef = selfRef.get() ?: return
            // Same staleness check as for text: only the newest hint request for this EditText may
            // set the hint.
            if (lastEditTextHintKeyCallbacks[strongRef] != this) return
            strongRef.setHint(txt)
        }
    }

    lastEditTextHintKeyCallbacks[this] = callback
    SupercellId.sharedServices.localAssets.getString(hintKey, callback)
}

private val lastEditTextHintKeyCallbacks = Collections.synchronizedMap(WeakHashMap<EditText, (txt: String) -> Unit>())
// endregion

// region Android ImageView Advanced Replacements

/**
 * Sets the avatar described by [avatarString], or the unknown user image
 * when no avatar elements can be extracted from it.
 */
fun ImageView.setAvatarImage(avatarString: String?, fadeInExternalDrawable: Boolean = true) =
    _setAvatarImage(this, avatarString, fadeInExternalDrawable)

private fun _setAvatarImage(_this: ImageView, avatarString: String?, fadeInExternalDrawable: Boolean) {

    val selfRef = WeakReference(_this)

    // A null string, or one from which AvatarElements.extract yields null, goes to the
    // unknown-user branch.
    val extractedAvatarElements = if (avatarString != null) AvatarElements.extract(avatarString) else null

    if (extractedAvatarElements != null) {

        val callback = object : (Drawable, AssetLocation) -> Unit {

            override fun invoke(avatarAtlas: Drawable, type: AssetLocation) {
                val strongRef = selfRef.get() ?: return
                if (lastImageViewSrcKeyCallbacks[strongRef] != this) return

                // Builds the avatar bitmap from the shared portraits atlas using the element name
                // and the background start and end colours.
                val avatarBitmap = DrawableUtil.getAvatarBitmap(
                    avatarAtlas,
                    extractedAvatarElements.name,
                    extractedAvatarElements.background.startColor,
                    extractedAvatarElements.background.endColor
                )

                if (avatarBitmap != null) {
                    strongRef.setImageBitmap(avatarBitmap)

                    if (fadeInExternalDrawable && type == AssetLocation.EXTERNAL) {
                        with(strongRef) {
                            val alpha = getAlpha()
                            setAlpha(0f)
                            animate().alpha(alpha).setDuration(300).start()
                        }
                    }

                } else {

                    // If no bitmap can be built, the public setter is called with null, which
                    // registers a new unknown-user callback that replaces this one.
                    strongRef.setAvatarImage(null, fadeInExternalDrawable)

                }
            }
        }

        lastImageViewSrcKeyCallbacks[_this] = callback

        // Every parsed avatar is cut from this one atlas drawable.
        SupercellId.sharedServices.localAssets.getDrawable("portraits.png", callback)

    } else {

        val callback = object : (Drawable, AssetLocation) -> Unit {
            override fun invoke(it: Drawable, type: AssetLocation) {

                val strongRef = selfRef.get() ?: return

                if (lastImageViewSrcKeyCallbacks[strongRef] != this) return

                // Only a BitmapDrawable can be turned into the avatar bitmap; any other drawable
                // leaves the view empty.
                if (it is BitmapDrawable) {

                    val icon = it.bitmap

                    // The same fixed colour is passed as both start and end, so the unknown-user
                    // background has a single colour.
                    val avatarBitmap = DrawableUtil.getAvatarBitmap(
                        icon, 0xffe9e9e9.toInt(), 0xffe9e9e9.toInt()
                    )

                    strongRef.setImageBitmap(avatarBitmap)

                    if (fadeInExternalDrawable && type == AssetLocation.EXTERNAL) {
                        with(strongRef) {
                            val alpha = getAlpha()
                            setAlpha(0f)
                            animate().alpha(alpha).setDuration(300).start()
                        }
                    }

                } else {
                    strongRef.setImageDrawable(null)
                }

            }
        }

        lastImageViewSrcKeyCallbacks[_this] = callback

        SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png", callback)

    }
}

//endregion
