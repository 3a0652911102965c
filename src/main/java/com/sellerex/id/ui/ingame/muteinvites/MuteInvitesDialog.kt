/*
 * Builds a dialog in which each row offers one mute duration for invites, and each row's select
 * button gets a listener carrying its hours. onCreate inflates the layout with the SDK's
 * configured locale and layout direction, fades it in, and wires the close button and the rows.
 * Closing goes through dismissWithAnimation, which fades the layout out before dismissing. The
 * activity is held weakly, and onCreate stops early if it is gone.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal class MuteInvitesDialog(activity: Activity) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * Held weakly so the dialog does not keep the activity alive.
     */
    private val weakActivity: WeakReference<Activity> = WeakReference(activity)

    /**
     * Fades the given view out over 150 ms and dismisses only when the animation ends.
     */
    fun dismissWithAnimation(view: View) {
        view.animate()
                .setDuration(150)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }
                })
                .start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity is already gone, onCreate stops here and no content is set.
        val activity = weakActivity.get() ?: return
        val window = window

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // A fullscreen activity gets a fullscreen dialog window that also passes touches
            // outside the dialog to the windows behind it.
            if (activity.isFullscreen()) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val localeLanguage = SupercellId.sharedServices.configuration.locale
        val activityResources = activity.resources
        val activityConfig = activityResources.configuration
        // A copy of the activity configuration set to the SDK's locale, so the inflated layout's
        // resources follow that locale instead of the device's.
        val dialogConfig = Configuration(activityConfig)
        dialogConfig.setLocale(localeLanguage)
        val dialogContext = activity.createConfigurationContext(dialogConfig)
        val layout = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_mute_invites, null, false)

        ViewCompat.setLayoutDirection(layout, if (SupercellId.sharedServices.configuration.isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR)
        setContentView(layout)

        // Starts fully transparent and fades in over 300 ms.
        layout.alpha = 0f
        layout.animate()
                .setDuration(300)
                .setInterpolator(bezierEaseOut)
                .alpha(1f)
                .start()

        val logoImageView: ImageView = findViewById(R.id.logoImageView)
        logoImageView.setSrcKey("id_logo_black.png")

        val title: TextView = findViewById(R.id.title)
        title.applyFont(R.font.supercell_text_android_bd)
        title.setTextKey("ingame_mute_invites_title")

        val closeButton: ImageButton = findViewById(R.id.closeButton)
        closeButton.setImageDrawable(PathDrawable.newCross(dialogContext))
        closeButton.setTouchListener(-1, AudioPlayer.Effect.BUTTON_01.ordinal)
        closeButton.setOnClickListener {
            dismissWithAnimation(layout)
        }

        val rowsContainer: LinearLayout = findViewById(R.id.rowsContainer)
        rowsContainer.addDropShadow()

        // Only ViewGroup children count, and the index runs over those alone. Index 0 gives 1
        // hour, 1 gives 8, and from 2 on it is 24 × (index − 1), so 24, 48 and so on.
        findViewById<LinearLayout>(R.id.rowsContainer)
                .run { (0 until childCount).mapNotNull { getChildAt(it) } }
                .filterIsInstance<ViewGroup>()
                .forEachIndexed { index, view ->
                    val fullHours: Long = when (index) {
                        0 -> 1L
                        1 -> 8L
                        else -> 24L * (index - 1)
                    }

                    view.findViewById<TextView>(R.id.titleTextView).run {
                        applyFont(R.font.supercell_text_android_md)
                        setTextKey("ingame_mute_invites_hours", "hours" to fullHours.toString())
                    }

                    view.findViewById<WidthAdjustingMultilineButton>(R.id.selectButton).run {
                        applyFont(R.font.supercell_text_android_bd)
                        setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
                        setTextKey("ingame_mute_invites_select_btn")
                        setOnClickListener(MuteInvitesDialogSelectListener(fullHours, this@MuteInvitesDialog, layout))
                    }
                }
    }

    override fun onStart() {
        super.onStart()

        SupercellId.sharedServices.analytics.trackView("Mute Invites")
    }
}
