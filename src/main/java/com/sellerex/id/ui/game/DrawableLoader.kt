/*
 * Fetches a drawable by icon name from shared local assets and passes only the drawable to the
 * callback.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

private val DRAWABLE_LOADER: (String, (Drawable) -> Unit) -> Unit = { iconName: String, callback: (Drawable) -> Unit ->
    SupercellId.sharedServices.localAssets.getDrawable(iconName) { drawable, _ ->
        callback.invoke(drawable)
    }
}
