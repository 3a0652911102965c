/*
 * Sets a loaded drawable as the own-game icon only while the view holder still exists and still
 * shows the row it was requested for.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

private class OwnIconLoader(
    private val reference: WeakReference<RowAdapter.RowViewHolder>,
    private val row: Row,
    private val view: View
) : (Drawable) -> Unit {
    override operator fun invoke(bitmapDrawable: Drawable) {
        reference.get()?.apply {
            // This keeps a recycled holder that is now bound to another row from getting a stale
            // icon.
            if (item != row) {
                return
            }

            view.findViewById<ImageView>(R.id.ownGameIconView).setImageDrawable(bitmapDrawable)
        }
    }
}
