/*
 * Acts as the image callback for a friend-requests notification and may receive a null drawable.
 * On each call it looks up the localized heading, fills its placeholders from countArgs and colors
 * it black. If an image arrived, it sizes it into an inline span. It writes both results into the
 * shared textParams map and then renders textKey with that map on the TextView, but only if the
 * view still exists.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.appendText
import com.sellerex.id.util.dp

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

// Fills in the heading and the avatars span once the combined avatar image is ready.
internal class AvatarsCallback(private val headingKey: String, private val viewRef: WeakReference<TextView>, private val countArgs: Map<String, String>, private val textParams: MutableMap<String, CharSequence>, private val textKey: String): (Drawable?) -> Unit {
    override fun invoke(d: Drawable?) = onAvatarsLoaded(d)

    private fun onAvatarsLoaded(it: Drawable?) {
        // The heading arrives through a callback, so the weak reference is read only inside it; if
        // the view has been collected by then, nothing is rendered.
        SupercellId.sharedServices.localAssets.getString(headingKey) { headingLocalization: String ->
            viewRef.get()?.let { view ->
                val builder = headingLocalization.replaceExpressions { arg, sb ->
                    if (arg in countArgs) {
                        sb.append(countArgs[arg])
                    }
                }

                textParams["heading"] = SpannableStringBuilder().appendText(
                        builder,
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val avatars = it

                if (avatars != null) {
                    val height = 18.dp.roundToInt()
                    // Scales the width to keep the aspect ratio at 18dp height; for example, with
                    // a 90x30 image and a height that rounds to 54 px, the width is 90*54/30 =
                    // 162, and integer division truncates any fraction.
                    val width = avatars.intrinsicWidth * height / avatars.intrinsicHeight
                    avatars.bounds = Rect(0, 0, width, height)
                    // One space carries the image span, so the avatars fill a single character
                    // slot in the text.
                    textParams["avatars"] = SpannableStringBuilder().appendText(" ", CenteredImageSpan(avatars) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // When the drawable is null, this call adds no "avatars" entry before rendering.
                view.setTextKey(textKey, textParams)
            }
        }
    }
}
