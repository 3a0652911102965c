/*
 * Shows a card telling the player that a shop item was added to their inventory, using the shared
 * custom notification layout. onViewCreated sets the item image and a localized message whose key
 * is built from the item's first application and its type. The icon, timestamp and button parts of
 * the layout are hidden. onStart logs a show event whose name carries the product id.
 */
package com.sellerex.id.ui.ingame.notification

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Locale

internal class ItemAddedToInventoryView(
    dialog: NotificationDialog,
    private val itemAdded: IdNotification.VisibleNotification.ItemAddedToInventory
) :
    NotificationDialog.NotificationView(dialog, itemAdded) {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Item Added Notification ${itemAdded.shopItem.productId}", "show")
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey(itemAdded.imageKey)
        view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)
        // The key ends in the first application and the lowercased type value, and first() throws
        // if applications is empty. Locale.ENGLISH keeps lowercasing the same on every device, for
        // example under a Turkish locale. Placeholder keys are styled bold and black, and the !!
        // throws if the bold font cannot be loaded.
        view.findViewById<TextView>(R.id.messageTextView).setTextKey("ingame_donation_received_notification_message_accepted_${itemAdded.shopItem.applications.first()}_${itemAdded.shopItem.type.value.lowercase(Locale.ENGLISH)}") { key ->
            SpannableStringBuilder().appendText(
                key,
                CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        view.findViewById<TextView>(R.id.messageTextView).textDirection = if (SupercellId.sharedServices.configuration.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        // The shared layout has a game icon, timestamp and action button that this card does not
        // use, so they are removed from the layout instead of being left blank.
        view.findViewById<ImageView>(R.id.gameIconView).visibility = View.GONE
        view.findViewById<TextView>(R.id.timestampTextView).visibility = View.GONE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).visibility = View.GONE
    }
}
