/*
 * Shows a single-button error dialog built from a NormalizedError and replaces any earlier error
 * dialog still showing. The companion holds a weak reference to the latest instance, and each
 * onCreate registers itself there, which dismisses the previously stored dialog. The rest mirrors
 * the confirm dialog: a locale-specific context for inflation, a 300 ms fade-in, and a spring from
 * 80% scale. A tap on the button fades out over 150 ms before dismissing.
 */
package com.sellerex.id.ui.ingame.error

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import java.lang.ref.WeakReference

internal class ErrorDialog(
    activity: Activity,
    val error: NormalizedError,
) : BaseDialog(activity, R.style.SupercellIdTheme) {

    /**
     * Weak so a lingering dialog does not keep the activity reachable; if it is gone, onCreate
     * returns before registering or building views.
     */
    private val weakActivity = WeakReference<Activity>(activity)

    companion object {

        // Weak, so the static slot never keeps a dialog alive; currentInstance reads null once the
        // dialog has been collected.
        private var _currentInstance: WeakReference<ErrorDialog>? = null
        val currentInstance: ErrorDialog?
            get() = _currentInstance?.get()

        // Dismisses the previously shown dialog if it is not the new one.
        private fun setCurrentInstance(newInstance: ErrorDialog?) {
            // The run block maps the stored dialog to null when it equals newInstance, so the
            // trailing ?.dismiss() is skipped on re-registration; passing null dismisses the old
            // dialog and empties the slot.
            _currentInstance?.get()?.run {
                if (this == newInstance) {
                    null
                } else {
                    this
                }
            }?.dismiss()
            _currentInstance = newInstance?.let { WeakReference(it) }
        }
    }

    /**
     * Fades to transparent over 150 ms and calls dismiss() only when that animation ends.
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

        // Registered before the window and views are set up, so an older error dialog is
        // dismissed, without its fade, as this one appears.
        setCurrentInstance(this)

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

        // The activity's configuration with the shared locale swapped in, so inflated resources
        // follow that locale.
        val locale = SupercellId.sharedServices.configuration.locale
        val resources = model.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        val context = model.createConfigurationContext(configuration)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null, false).apply {
            ViewCompat.setLayoutDirection(this, if (SupercellId.sharedServices.configuration.isRTL()) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            })
        }
        setContentView(view)

        view.alpha = 0f
        view.animate()
            .setDuration(300L)
            .setInterpolator(bezierEaseOut)
            .alpha(1f)
            .start()

        findViewById<ImageView>(R.id.logoImageView).run {
            setSrcKey("AccountIconBig.png")
        }
        findViewById<TextView>(R.id.errorTitleTextView).run {
            applyFont(R.font.supercell_text_android_md)
            setTextKey(this@ErrorDialog.error.titleKey)
        }
        findViewById<TextView>(R.id.errorTextTextView).run {
            applyFont(R.font.supercell_text_android_md)
            // A textReplacement Pair such as ("code", "42") becomes the one-entry map {code=42};
            // null passes an empty map.
            setTextKey(
                this@ErrorDialog.error.textKey,
                this@ErrorDialog.error.textReplacement?.let { mapOf(it) } ?: emptyMap()
            )
        }
        findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).run {
            applyFont(R.font.supercell_text_android_bd)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            // A blank buttonKey, e.g. "" or "   ", falls back to the generic error button key; any
            // other value is used as given.
            setTextKey(this@ErrorDialog.error.buttonKey.takeUnless { it.isBlank() } ?: "api_error_generic_btn")
            // No listener is called here; the tap only starts the 150 ms fade, and dismiss runs
            // when it ends.
            setOnClickListener {
                dismissWithAnimation(view)
            }
        }

        // Same entrance as the confirm dialog: underdamped springs (ratio 0.3, stiffness 400) take
        // each axis from 0.8 to 1 with a brief overshoot.
        findViewById<LinearLayout>(R.id.errorContainer).run {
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
