/*
 * Supplies the shared popup behaviour for dialog fragments: a no-title popup theme, a fade-in when
 * the activity is created, and a fade-out that dismisses only once the animation ends. Back press
 * is routed through dismissWithAnimation, and onDismissListener is called from onDismiss for every
 * dismissal path. Subclasses may override the two durations or dismissWithAnimation.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut

abstract class BaseDialogFragment : DialogFragment() {

    var onDismissListener: ((BaseDialogFragment) -> Unit)? = null

    open val fadeInDuration: Long = 300
    open val fadeOutDuration: Long = 150

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdPopupDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overriding back press swaps the immediate dismiss for the animated one.
        return object : Dialog(requireActivity(), theme) {

            override fun onBackPressed() {
                dismissWithAnimation()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                // Clearing the translucent status flag keeps the popup window from drawing under
                // the status bar.
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                activity?.run {
                    // if fullscreen apply fullscreen and non-touch-modal window flags
                    if (isFullscreen()) {
                        @Suppress("DEPRECATION")
                        addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        )
                    }
                }
            }
        }

        view?.run {
            // The view becomes invisible first, so the fade to 1 over fadeInDuration (300 ms by
            // default) starts from nothing.
            alpha = 0f
            animate()
                .setDuration(fadeInDuration)
                .setInterpolator(bezierEaseOut)
                .alpha(1f)
                .start()
        }
    }

    /**
     * Fades the view to 0 over fadeOutDuration and dismisses in the end callback; without a view
     * it dismisses at once through the plain dismiss.
     */
    open fun dismissWithAnimation() {
        view?.apply {
            animate()
                .setDuration(fadeOutDuration)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // dismissAllowingStateLoss lets the dismiss go through even if state was
                        // already saved by the time the fade ends, and any exception it throws is
                        // swallowed, so a late end callback cannot crash.
                        try {
                            dismissAllowingStateLoss()
                        } catch (illegalState: Exception) {
                        }
                    }
                })
                .start()
        }
        ?: super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke(this)
    }

}
