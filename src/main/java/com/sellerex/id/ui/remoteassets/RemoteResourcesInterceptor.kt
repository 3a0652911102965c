/*
 * Hooks into ViewPump inflation so that each inflated view can be bound to remote text, hint and
 * image keys read from its XML attributes. `intercept` lets the chain inflate first, then
 * `onViewCreated` checks a view tag so that each view is handled only once. `TextView` and
 * `EditText` take `textKey` and `hintKey` as raw attribute strings. `ImageView` resolves `srcKey`
 * from the view's attributes and then from its style, and reads a fade-in flag that defaults to
 * false.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor
import com.sellerex.id.R

class RemoteResourcesInterceptor : Interceptor {

    private fun pullStringAttributeFromView(
        context: Context,
        attrs: AttributeSet?,
        attrId: Int
    ): String? {
        // Attributes are looked up by their entry name with a null namespace, so only unprefixed
        // names in the XML match.
        val attrName = context.resources.getResourceEntryName(attrId)
        val key = attrs?.getAttributeResourceValue(null, attrName, -1)
        // A resource reference such as `@string/x` has an id above 0 and is resolved to its text;
        // otherwise the literal attribute string is returned.
        return if (key != null && key > 0) {
            context.getString(key)
        } else {
            attrs?.getAttributeValue(null, attrName)
        }
    }

    private fun pullStringAttributeFromStyle(
        context: Context,
        attrs: AttributeSet?,
        attrId: Int
    ): String? {
        val array: TypedArray = context.obtainStyledAttributes(attrs, intArrayOf(attrId))
        try {
            // An empty styled value counts as missing, and the array is recycled even if reading
            // fails.
            return array.getString(0)?.takeUnless(String::isEmpty)
        } finally {
            array.recycle()
        }
    }

    private fun resolveStringAttribute(
        context: Context,
        attrs: AttributeSet?,
        attrId: Int
    ): String? {
        // first try view
        var value = pullStringAttributeFromView(context, attrs, attrId)
        // The style is only consulted when the view's own attribute is absent or empty.
        if (value.isNullOrEmpty()) {
            // then fallback to style
            value = pullStringAttributeFromStyle(context, attrs, attrId)
        }
        return value
    }

    private fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?): View? {
        view?.let {
            // The tag keeps a view that passes through the interceptor more than once from being
            // bound again.
            if (view.getTag(R.id.remoteresources_tag_id) != true) {
                onViewCreatedInternal(it, context, attrs)
                view.setTag(R.id.remoteresources_tag_id, true)
            }
        }
        return view
    }

    private fun onViewCreatedInternal(view: View, context: Context, attrs: AttributeSet?) {
        if (view is TextView) {
            // The attribute text is passed on as the key, and no resource reference is resolved
            // here.
            attrs?.getAttributeValue(
                null,
                context.resources.getResourceEntryName(R.attr.textKey)
            )?.let {
                view.setTextKey(it)
            }

            // `EditText` extends `TextView`, so it also gets `textKey` before its hint key is
            // checked.
            if (view is EditText) {
                attrs?.getAttributeValue(
                    null,
                    context.resources.getResourceEntryName(R.attr.hintKey)
                )?.let {
                    view.setHintKey(it)
                }
            }
        } else if (view is ImageView) {
            // Nothing is bound when no `srcKey` is found, and a missing fade-in attribute counts
            // as false.
            resolveStringAttribute(context, attrs, R.attr.srcKey)?.let {
                view.setSrcKey(
                    it,
                    attrs?.getAttributeBooleanValue(
                        null,
                        context.resources.getResourceEntryName(R.attr.fadeInExternalDrawable),
                        false
                    ) ?: false
                )

            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Processing happens after inflation, because views and attributes exist only then.
        val result = chain.proceed(chain.request())
        val view = onViewCreated(result.view, result.context, result.attrs)
        return result.toBuilder()
            .view(view)
            .build()
    }
}
