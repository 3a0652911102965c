/*
 * Fills the generic notification layout for a failed request. The layout is inflated, then
 * onViewCreated sets the remote image and localized message, with text direction following the
 * configured RTL setting. The game icon, timestamp and button that the shared layout contains are
 * hidden. onStart logs a show event whose name includes the message key, so each failure message
 * is counted separately.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.view.WidthAdjustingMultilineButton

class RequestFailedView(
    dialog: NotificationDialog,
    private val requestFailed: IdNotification.VisibleNotification.RequestFailed) : NotificationDialog.NotificationView(dialog, requestFailed) {

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup): View = inflater.inflate(R.layout.dialog_notification_custom, parent, false)

    /**
     * The message key is part of the event name, so for example messageKey "x" is logged as
     * "Request Failed Notification x".
     */
    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Request Failed Notification ${requestFailed.messageKey}", "show")
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()
        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey(requestFailed.imageKey)
        view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)
        view.findViewById<TextView>(R.id.messageTextView).setTextKey(requestFailed.messageKey)
        // The direction is set explicitly from the configuration rather than inferred from the
        // text, so a message with mixed scripts still follows the app language.
        view.findViewById<TextView>(R.id.messageTextView).textDirection = if (SupercellId.sharedServices.configuration.isRTL())
            View.TEXT_DIRECTION_RTL
        else
            View.TEXT_DIRECTION_LTR
        // This notification shows only an image and a message, so the other parts of the shared
        // layout are set to GONE, which also frees the space they would take.
        view.findViewById<ImageView>(R.id.gameIconView).visibility = View.GONE
        view.findViewById<TextView>(R.id.timestampTextView).visibility = View.GONE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).visibility = View.GONE
    }
}
