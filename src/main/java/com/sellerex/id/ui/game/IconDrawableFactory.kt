/*
 * Fetches a keyed drawable from shared local assets and passes just the drawable on, dropping the
 * lookup's second argument.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

internal object IconDrawableFactory : (String, (Drawable) -> Unit) -> Unit {
    override operator fun invoke(key: String, callback: (Drawable) -> Unit) {
        SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
            callback(drawable)
        }
    }
}
