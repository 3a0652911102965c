/*
 * Shows a localized yes/no confirmation dialog over an activity and reports the choice through two
 * optional callbacks. The constructor takes text keys for the title, body and both buttons,
 * optional single-entry replacements, and a flag that restyles the confirm button as destructive.
 * onCreate inflates the layout from a locale-specific context, fades it in and springs the
 * container up from 80% scale. Either button disables both, calls its listener, then fades out
 * through dismissWithAnimation.
 */
package com.sellerex.id.ui.ingame.confirm

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

internal class ConfirmDialog(
    activity: Activity,
    private val titleKey: String,
    private val okButtonKey: String,
    private val cancelButtonKey: String,
    private val textKey: String? = null,
    private val titleReplacement: Pair<String, String>? = null,
    private val textReplacement: Pair<String, String>? = null,
    private val destructive: Boolean = false,
) : BaseDialog(activity, R.style.SupercellIdTheme) {

    /**
     * Held weakly so a dialog that outlives its activity does not keep that activity reachable;
     * onCreate stops early if it has already been collected.
     */
    private val weakActivity = WeakReference<Activity>(activity)

    /**
     * Called with this dialog after the confirm tap and before the fade-out; it is read at click
     * time, so it may be assigned any time before the tap.
     */
    var onConfirmListener: ((dialog: ConfirmDialog) -> Unit)? = null
    var onCancelListener: ((dialog: ConfirmDialog) -> Unit)? = null

    /**
     * Fades the view out over 150 ms and calls dismiss() only in the end callback, so the dialog
     * stays on screen until the fade completes.
     */
    fun dismissWithAnimation(view: View) {
        view.animate()
            .setDuration(150L)
            .setInterpolator(bezierEaseOut)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    dismiss()
                }
            })
            .start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = weakActivity.get() ?: return

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (model.isFullscreen()) {
                addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }

        // Copies the activity configuration and swaps in the shared locale, so the layout and
        // resources loaded through this context resolve in that locale even when it differs from
        // the device's.
        val locale = SupercellId.sharedServices.configuration.locale
        val resources = model.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        val context = model.createConfigurationContext(configuration)
        val contextResources = context.resources

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null, false).apply {
            ViewCompat.setLayoutDirection(this, if (SupercellId.sharedServices.configuration.isRTL()) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            })
        }
        setContentView(view)

        // Starts fully transparent and reaches opaque after 300 ms, running alongside the scale
        // spring set up at the end of onCreate.
        view.alpha = 0f
        view.animate()
            .setDuration(300L)
            .setInterpolator(bezierEaseOut)
            .alpha(1f)
            .start()

        // Destructive mode only swaps the confirm button's background and adds a black text shadow
        // of radius 1 whose vertical offset comes from an integer resource; text and click
        // handling are set the same way below.
        if (destructive) {
            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).run {
                ViewCompat.setBackground(
                    this,
                    ResourcesCompat.getDrawable(contextResources, R.drawable.button_destructive_bg, null)
                )
                setShadowLayer(
                    1f,
                    0f, contextResources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                    ResourcesCompat.getColor(contextResources, R.color.black, null)
                )
            }
        }

        findViewById<TextView>(R.id.dialogTitleTextView).run {
            applyFont(R.font.supercell_text_android_md)
            // A replacement Pair such as ("count", "3") becomes the one-entry map {count=3}; null
            // gives an empty map.
            setTextKey(titleKey, titleReplacement?.let { mapOf(it) } ?: emptyMap())
        }
        // Text is set only for a non-null key, but the visibility check below also hides an empty
        // key, so textKey = "" still reaches setTextKey and is never shown.
        if (textKey != null) {
            findViewById<TextView>(R.id.dialogTextTextView).run {
                setTextKey(
                    textKey,
                    textReplacement?.let { mapOf(it) } ?: emptyMap()
                )
            }
        }
        findViewById<TextView>(R.id.dialogTextTextView).run {
            applyFont(R.font.supercell_text_android_md)
            visibility = if (textKey.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).run {
            applyFont(R.font.supercell_text_android_bd)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setTextKey(okButtonKey)
            // Both buttons are disabled first, so a second tap during the 150 ms fade cannot call
            // either listener again; each dialog reports at most one choice.
            setOnClickListener {
                isEnabled = false
                this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
                onConfirmListener?.invoke(this@ConfirmDialog)
                dismissWithAnimation(view)
            }
        }
        findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).run {
            applyFont(R.font.supercell_text_android_bd)
            setTouchListener(0, AudioPlayer.Effect.CANCEL_BUTTON_01.ordinal)
            setTextKey(cancelButtonKey)
            setOnClickListener {
                isEnabled = false
                this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                onCancelListener?.invoke(this@ConfirmDialog)
                dismissWithAnimation(view)
            }
        }

        // Scale starts at 0.8 and two independent springs pull X and Y to 1; damping ratio 0.3 is
        // underdamped, so the box overshoots full size before settling, and stiffness 400 sets how
        // fast.
        findViewById<LinearLayout>(R.id.dialogContainer).run {
            scaleX = 0.8f
            scaleY = 0.8f
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).run {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).run {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }
    }
}
