/*
 * Shows a full-screen popup for one PurchasesReceived notification. onCreate inflates the layout
 * in the configured locale and layout direction, fades the view in, and fills in the product's
 * images, localized texts and quantity line. It then wires the OK and close buttons and springs
 * the card up to full size. Both buttons log an analytics event and then call
 * dismissWithAnimation, which fades the view out before dismissing. If no product is attached, the
 * dialog dismisses itself as soon as it is created.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference
import java.util.Locale

class PurchasesReceivedDialog(
    activity: Activity,
    val purchasesReceived: IdNotification.VisibleNotification.PurchasesReceived
) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * Only a weak reference is kept, so the dialog does not hold on to its activity; onCreate
     * returns early if the activity has already been collected.
     */
    private val weakActivity = WeakReference(activity)
    /**
     * Set once in onCreate; it stays null if onCreate returned early, and dismissWithAnimation
     * then dismisses at once.
     */
    var view: View? = null
        private set

    /**
     * Fades alpha to 0 over 150 ms and dismisses in onAnimationEnd; with no view there is nothing
     * to animate, so the elvis branch dismisses directly.
     */
    fun dismissWithAnimation() {
        Log.d("PurchasesReceivedDialog", "dismissWithAnimation")
        view?.let { view ->
            view
                .animate()
                .setDuration(150)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        dismiss()
                    }
                })
                .start()
        } ?: dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("PurchasesReceivedDialog", "onCreate")
        super.onCreate(savedInstanceState)
        val activity = weakActivity.get() ?: return
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // In a fullscreen activity the dialog window is also made fullscreen, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
            if (activity.isFullscreen()) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }
        val supercellId = SupercellId
        val locale = supercellId.sharedServices.configuration.locale
        // The activity's configuration is copied with the configured locale and used as a context
        // for inflation, so the layout's resources follow that locale rather than the device's.
        val configuration = Configuration(activity.resources.configuration)
        configuration.setLocale(locale)
        val configurationContext = activity.createConfigurationContext(configuration)
        view = LayoutInflater.from(configurationContext).inflate(R.layout.dialog_notification_purchases_received, null, false)
        // ViewCompat uses 1 for right-to-left and 0 for left-to-right layout direction.
        ViewCompat.setLayoutDirection(view!!, if (supercellId.sharedServices.configuration.isRTL()) {
            1
        } else {
            0
        })
        setContentView(view!!)

        // The dialog starts transparent and fades in over 300 ms; dismissWithAnimation later
        // reverses this.
        view!!.apply {
            alpha = 0f
            animate()
                .setDuration(300L)
                .setInterpolator(bezierEaseOut)
                .alpha(1f)
                .start()
        }

        val product = purchasesReceived.product

        // The view is already set and fading in at this point, but without a product there is
        // nothing to fill in, so the dialog closes right away.
        if (product == null) {
            dismiss()
        } else {

            // The language is lowercased in the English locale to match the map keys, with "en" as
            // the fallback; if neither key exists the title is null. The description works the
            // same way.
            val title = product.title[supercellId.sharedServices.configuration.language.lowercase(Locale.ENGLISH)]
                ?: product.title["en"]

            val description = product.description[supercellId.sharedServices.configuration.language.lowercase(Locale.ENGLISH)]
                ?: product.description["en"]

            // Each image is fetched asynchronously, and the bitmap is set on the UI thread only
            // when the fetch succeeds; a failure leaves the image view as inflated.
            NetworkUtil.getBitmap(product.backgroundImageURL).successUiWith(
                findViewById<ShapeableImageView>(R.id.productBackground)) { shapeableImageView, bitmap ->
                shapeableImageView.setImageBitmap(bitmap)
            }

            NetworkUtil.getBitmap(product.imageURL).successUiWith(
                findViewById<ShapeableImageView>(R.id.productImageView)) { shapeableImageView, bitmap ->
                shapeableImageView.setImageBitmap(bitmap)
            }

            NetworkUtil.getBitmap(product.logoImageURL).successUiWith(
                findViewById<ImageView>(R.id.productLogoImageView)) { imageView, bitmap ->
                imageView.setImageBitmap(bitmap)
            }

            findViewById<View>(R.id.productCard).addDropShadow()

            findViewById<TextView>(R.id.productTitleTextView).applyFont(R.font.supercell_text_android_bd)
            findViewById<TextView>(R.id.productTitleTextView).text = title

            findViewById<TextView>(R.id.productDescriptionTextView).applyFont(R.font.supercell_text_android_a_rg)
            findViewById<TextView>(R.id.productDescriptionTextView).text = description

            findViewById<TextView>(R.id.supercellStoreTextView).applyFont(R.font.supercellheadline_heavy)
            findViewById<TextView>(R.id.supercellStoreTextView).setTextKey("ingame_purchases_received_popup_store")

            findViewById<TextView>(R.id.titleTextView).applyFont(R.font.supercellheadline_heavy)
            findViewById<TextView>(R.id.titleTextView).setTextKey("ingame_purchases_received_popup_title")

            // The quantity text needs both a count and a title, so it is only filled in when there
            // is more than one item and a title was found.
            if (purchasesReceived.productQuantity > 1 && title != null) {
                findViewById<TextView>(R.id.quantityTextView).applyFont(R.font.supercell_text_android_md)
                findViewById<TextView>(R.id.quantityTextView).setTextKey("ingame_purchases_received_quantity",
                    "count" to purchasesReceived.productQuantity.toString(),
                    "title" to title)
            }

            // The group's visibility depends on the quantity alone.
            findViewById<Group>(R.id.quantityGroup).visibility = if (purchasesReceived.productQuantity > 1) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.descriptionTextView).applyFont(R.font.supercell_text_android_a_rg)
            val shopItemGroups = purchasesReceived.shopItems.groupBy { it.type }
            // Items of a single known type get a game- and type-specific description key
            val obj = if ((shopItemGroups.size == 1) && (shopItemGroups.keys.first() != IdShopItem.Type.UNKNOWN)) "${(product.game)}_${shopItemGroups.keys.first().value.lowercase(Locale.ENGLISH)}" else null
            findViewById<TextView>(R.id.descriptionTextView).setTextKey(listOfNotNull("ingame_purchases_received_popup_description", obj).joinToString("_"))

            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).applyFont(R.font.supercell_text_android_bd)
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setTextKey("ingame_purchases_received_popup_ok_btn")
            // Both buttons track their own analytics label and then close the dialog the same way.
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Purchases Received Popup", "click", "Okay")
                dismissWithAnimation()
            }

            findViewById<ImageView>(R.id.closeButton).setImageDrawable(PathDrawable.newCrossStoreDialog(configurationContext))
            findViewById<ImageView>(R.id.closeButton).setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            findViewById<ImageView>(R.id.closeButton).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Purchases Received Popup", "click", "Close")
                dismissWithAnimation()
            }

            // The card starts at 80% scale. Two separate springs with the same damping and
            // stiffness bring X and Y back to 1 together. A damping ratio of 0.3 is below 1, so
            // the card overshoots and wobbles before settling.
            findViewById<ConstraintLayout>(R.id.dialogContainer).apply {
                scaleX = 0.8f
                scaleY = 0.8f
                SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                    spring.apply {
                        dampingRatio = 0.3f
                        stiffness = 400f
                    }
                    start()
                }
                SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                    spring.apply {
                        dampingRatio = 0.3f
                        stiffness = 400f
                    }
                    start()
                }
            }

        }

    }
}
