/*
 * Drawable callback that shows a loaded icon in a row view's ownGameIconView.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

private class OwnGameIconSetter(private val reference: WeakReference<RowAdapter.RowViewHolder>, private val row: Row, private val view: View) : (Drawable) -> Unit {
    override fun invoke(bitmapDrawable: Drawable) {
        // Stops if the holder was collected or now shows a different row, so a late load cannot
        // overwrite a recycled view.
        if (reference.get()?.item != row) {
            return
        }

        val ownIconView = view.findViewById<ImageView>(R.id.ownGameIconView)
        ownIconView.setImageDrawable(bitmapDrawable)
    }
}
