/*
 * A dialog fragment that shows a QR code image under a title. newInstance stores the account, name
 * and URL in the arguments bundle, and onViewCreated reads them back to set the title icon, text
 * and colour. onViewCreated also requests the bitmap for the URL and passes it to
 * BitmapImageSetter on the UI thread. The container starts at 0.8 scale and springs to full size.
 * Dismissing runs the base dismissal and then shrinks the container to 0.7 scale.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.dp
import com.sellerex.id.util.fetchCompoundDrawableStart
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.WidthAdjustingMultilineTextView

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import kotlin.math.roundToInt

class QrCodeDialogFragment : BaseDialogFragment() {

    companion object {
        const val NAME = "name"
        const val QR_CODE_URL = "qrCodeUrl"
        const val ACCOUNT = "account"

        @JvmStatic
        fun newInstance(account: IdSocialAccount?, name: String?, qrCodeUrl: String): QrCodeDialogFragment {
            val fragment = QrCodeDialogFragment()
            // Reuses a bundle if one is already attached, otherwise makes a new one. The account
            // and name may be null, and only the URL is required here.
            val arguments = fragment.arguments ?: Bundle()
            arguments.putParcelable(ACCOUNT, account)
            arguments.putString(NAME, name)
            arguments.putString(QR_CODE_URL, qrCodeUrl)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * 70 ms, which is also the length of the scale-down in dismissWithAnimation.
     */
    override val fadeOutDuration: Long = 70L
    protected open val cancelOnClick: Boolean = true

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()
        // Safe calls skip the shrink if the container is not in the layout, while the base
        // dismissal has still been called.
        this.requireView().findViewById<FrameLayout?>(R.id.dialogContainer)?.animate()?.apply {
            duration = fadeOutDuration
            interpolator = bezierEaseOut
            scaleX(0.7f)
            scaleY(0.7f)
        }?.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_qr_code_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismiss on view click
        if (cancelOnClick) {
            // Tapping anywhere on the root view dismisses the dialog with the same animation as
            // other dismissals.
            view.setOnClickListener { this.dismissWithAnimation() }
        }

        // Get arguments
        val arguments = this.arguments
        // Each value is null if the fragment was created without newInstance, and each later step
        // tolerates that.
        val qrCodeUrl = arguments?.getString(QR_CODE_URL)
        val account = arguments?.getParcelable<IdSocialAccount>(ACCOUNT)
        val name = arguments?.getString(NAME)

        // Set title icon
        this.requireView().findViewById<WidthAdjustingMultilineTextView?>(R.id.qr_code_title)
            ?.fetchCompoundDrawableStart("AccountIcon.png", Rect(0, 0, 25.dp.roundToInt(), 23.dp.roundToInt()))

        // Set title text
        this.requireView().findViewById<TextView?>(R.id.qr_code_title)
            ?.setText(name ?: account?.scid?.let { scid ->
                HashTagCodeGenerator.toCode(scid)
            } ?: account?.appAccount?.account)

        // Set title color
        this.requireView().findViewById<TextView?>(R.id.qr_code_title)?.setTextColor(
            ContextCompat.getColor(
                view.context,
                when {
                    // With no name, the title falls back to the code generated from scid, then to
                    // the app account. That fallback text is shown in gray to set it apart from a
                    // real name.
                    name == null -> R.color.gray40
                    else -> R.color.black
                }
            )
        )

        // Get and set qr code bitmap
        qrCodeUrl?.let { url -> NetworkUtil.getBitmap(url) }
            ?.successUiWith(this, BitmapImageSetter)

        // Get dialog container
        val dialogContainer = this.requireView().findViewById<FrameLayout>(R.id.dialogContainer)
        // Starting below full size lets the spring animations below grow the dialog to 1.
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f

        // Spring animate scale x
        SpringAnimation(
            dialogContainer, DynamicAnimation.SCALE_X, 1f
        ).apply {
            // A damping ratio of 0.3 is well under 1, so the scale overshoots past 1 and
            // oscillates before it settles.
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400f)
        }.start()

        // Spring animate scale y
        SpringAnimation(
            dialogContainer, DynamicAnimation.SCALE_Y, 1f
        ).apply {
            spring.setDampingRatio(0.3f)
            // These values match the X spring, so both axes stay in step and the dialog keeps its
            // proportions.
            spring.setStiffness(400f)
        }.start()
    }
}
