/*
 * Shows a drop-down of public profile actions: show a QR code, share a link, report the name and
 * report the image. Everything it needs comes from the arguments bundle that newInstance fills,
 * and onViewCreated reads it once. It shows only the buttons whose data is present, and a
 * separator only when there are visible items on both sides of it. After the first layout it
 * places the card below the anchor rect and springs it in. dismissWithAnimation shrinks the card
 * while the base class fades the dialog.
 */
package com.sellerex.id.ui.publicprofile

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.QrCodeDialogFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.fetchCompoundDrawableStart
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.relayout

import kotlin.math.roundToInt

open class ProfileActionsDropDownFragment : BaseDialogFragment() {

    /**
     * The scale-down in dismissWithAnimation uses the same 70 ms, so the shrink ends together with
     * the base fade-out.
     */
    override val fadeOutDuration = 70L
    /**
     * Subclasses can set this to false so that taps on the dimmed root view no longer close the
     * dialog.
     */
    protected open val cancelOnClick = true

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()
        // The safe calls let this run without error if the layout has no dialogContainer; the base
        // fade still runs in that case.
        requireView().findViewById<FrameLayout>(R.id.dialogContainer)?.animate()?.apply {
            setDuration(fadeOutDuration)
            setInterpolator(bezierEaseOut)
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_drop_down, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (cancelOnClick) {
            view.setOnClickListener { dismissWithAnimation() }
        }

        // The Rect is read as a generic Parcelable and then cast, so a missing or wrong-typed
        // value becomes an empty Rect at the origin instead of crashing.
        val rect = arguments?.getParcelable<Parcelable>(RECT) as? Rect ?: Rect()
        val account = arguments?.getParcelable<IdSocialAccount>(ACCOUNT)
        val scid = account?.scid
        val name = arguments?.getString(NAME)
        val imageUrl = arguments?.getString(IMAGE_URL)
        val qrCodeUrl = arguments?.getString(QR_CODE_URL)
        val universalLink = arguments?.getString(UNIVERSAL_LINK)

        // Each row icon gets a 25.dp square bound, rounded to whole pixels, and is placed at the
        // start of its title.
        requireView().findViewById<TextView>(R.id.button_show_qr_code_title)?.apply {
            fetchCompoundDrawableStart(
                "AccountIcon.png",
                Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt())
            )
        }

        requireView().findViewById<TextView>(R.id.button_share_link_title)?.apply {
            fetchCompoundDrawableStart(
                "ui_icon_share.png",
                Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt())
            )
        }

        requireView().findViewById<TextView>(R.id.button_report_name_title)?.apply {
            fetchCompoundDrawableStart(
                "ui_icon_report_name.png",
                Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt())
            )
        }

        requireView().findViewById<TextView>(R.id.button_report_image_title)?.apply {
            fetchCompoundDrawableStart(
                "ui_icon_report_image.png",
                Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt())
            )
        }

        // A report needs both a scid and the thing being reported, so a null on either side hides
        // that report button.
        val isReportNameHidden = scid == null || name == null
        val isReportImageHidden = scid == null || imageUrl == null

        requireView().findViewById<View>(R.id.button_show_qr_code)?.visibility = if (qrCodeUrl != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The first separator shows only between the QR button and at least one visible item below
        // it. For example, with qrCodeUrl set, no universalLink and a null scid, it stays GONE.
        requireView().findViewById<View>(R.id.separator_1)?.visibility =
            if (qrCodeUrl != null && (universalLink != null || !isReportNameHidden || !isReportImageHidden)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<View>(R.id.button_share_link)?.visibility = if (universalLink != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The second separator shows only when the share button is visible and at least one report
        // button follows it.
        requireView().findViewById<View>(R.id.separator_2)?.visibility =
            if (universalLink != null && (!isReportNameHidden || !isReportImageHidden)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<View>(R.id.button_report_name)?.visibility =
            if (isReportNameHidden) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // The third separator sits only between the two report buttons, so it needs both of them
        // visible.
        requireView().findViewById<View>(R.id.separator_3)?.visibility =
            if (!isReportNameHidden && !isReportImageHidden) {
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<View>(R.id.button_report_image)?.visibility =
            if (isReportImageHidden) {
                View.GONE
            } else {
                View.VISIBLE
            }

        requireView().findViewById<View>(R.id.button_show_qr_code)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                "Public Profile - Profile Actions Drop Down",
                "click",
                "Show QR Code"
            )

            // The captured qrCodeUrl is nullable, so it is checked again here even though the
            // button is GONE when it is null.
            if (qrCodeUrl != null) {
                this@ProfileActionsDropDownFragment.mainActivity?.showPopupDialog(
                    QrCodeDialogFragment.newInstance(
                        account,
                        name,
                        qrCodeUrl
                    )
                )
            }
        }

        requireView().findViewById<View>(R.id.button_share_link)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                "Public Profile - Profile Actions Drop Down",
                "click",
                "Share Link"
            )

            // The share chooser falls back to an empty title when the localized string is missing.
            // Only this action dismisses the drop-down itself.
            mainActivity?.let { activity ->
                val builder = ShareCompat.IntentBuilder.from(activity).setType("text/plain")
                val message = SupercellId.sharedServices.localAssets.instantString("account_friend_profile_dropdown_share_link")

                builder.setChooserTitle(message ?: "")
                    .setText(universalLink)
                    .startChooser()
            }

            dismissWithAnimation()
        }

        requireView().findViewById<View>(R.id.button_report_name)?.setOnClickListener {
            // Checking again lets the compiler treat the captured scid and name as non-null for
            // the report call.
            if (scid != null && name != null) {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Public Profile - Profile Actions Drop Down",
                    "click",
                    "Report Name"
                )

                this@ProfileActionsDropDownFragment.mainActivity?.showPopupDialog(
                    ConfirmDialogFragment.Builder(
                        "account_friend_profile_report_dialog_title",
                        "account_friend_profile_report_dialog_ok",
                        "account_friend_profile_report_dialog_cancel"
                    ).titleReplacement("name" to name)
                        .destructive(true)
                        .build().apply {
                            // The name is reported only when the user confirms the destructive
                            // dialog. Cancelling sends nothing and logs nothing.
                            onConfirmListener = {
                                SupercellId.sharedServices.socialApi.reportName(scid, name)
                                SupercellId.sharedServices.analytics.trackEvent(
                                    "Public Profile - Report Name Dialog",
                                    "click",
                                    "Report"
                                )
                            }
                        }
                )
            }
        }

        // The listener receives the raw scid and imageUrl, which may be null, but the button is
        // GONE in that case.
        requireView().findViewById<View>(R.id.button_report_image)?.setOnClickListener(
            ReportImageClickListener(
                this@ProfileActionsDropDownFragment,
                scid,
                imageUrl
            )
        )

        requireView().findViewById<FrameLayout>(R.id.dialogContainer).apply {
            // The card stays invisible until it has been positioned, so it never flashes at its
            // default place.
            alpha = 0f

            // Position the dialog just below the anchor rect once its size is known, then animate it in
            afterLaidOut { container ->
                if (!isAdded) return@afterLaidOut

                (container.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                // The gravity change only takes effect after the relayout, and the frameOnScreen
                // values below depend on that new position.
                view.relayout()

                // With the pivot at the top centre, the spring scale grows downward from the edge
                // nearest the anchor.
                container.pivotX = container.width * 0.5f
                container.pivotY = 0f

                val viewCenterOnScreen = container.frameOnScreen.exactCenterX()
                // This lines up the horizontal centres. For example, an anchor centred at x=540
                // and a card centred at x=400 give translationX=140.
                container.translationX = rect.exactCenterX() - viewCenterOnScreen
                // This moves the card's top to the anchor's bottom plus a 15.dp gap. For example,
                // an anchor bottom at 300 and a card top at 100 move the card down 200 plus the
                // gap.
                container.translationY = rect.bottom - container.frameOnScreen.top + 15.dp.toFloat()
                container.scaleX = 0.7f
                container.scaleY = 0.7f

                // A damping ratio of 0.5 is below 1, so the scale overshoots past 1 and settles
                // back, which gives a bounce. X and Y use the same spring so they stay in step.
                SpringAnimation(container, DynamicAnimation.SCALE_X, 1f).apply {
                    spring.dampingRatio = 0.5f
                    spring.stiffness = 600f
                    start()
                }

                SpringAnimation(container, DynamicAnimation.SCALE_Y, 1f).apply {
                    spring.dampingRatio = 0.5f
                    spring.stiffness = 600f
                    start()
                }

                // The card becomes visible only now, after translation and the starting 0.7 scale
                // are set.
                container.alpha = 1f
            }
        }
    }

    companion object {

        /**
         * These bundle keys must match between newInstance and onViewCreated.
         */
        const val RECT = "rect"
        const val ACCOUNT = "account"
        const val NAME = "name"
        const val IMAGE_URL = "imageUrl"
        const val QR_CODE_URL = "qrCodeUrl"
        const val UNIVERSAL_LINK = "universalLink"

        /**
         * The rect is compared with container.frameOnScreen, so it must use the same on-screen
         * coordinates. A null argument hides the matching button.
         */
        @JvmStatic fun newInstance(
                rect: Rect,
                account: IdSocialAccount?,
                name: String?,
                imageUrl: String?,
                qrCodeUrl: String?,
                universalLink: String?
        ) = ProfileActionsDropDownFragment().apply {
            // Any arguments already present are kept and these keys are added. Null strings are
            // stored as null and read back as null.
            arguments = (arguments ?: Bundle()).apply {
                putParcelable(RECT, rect)
                putParcelable(ACCOUNT, account)
                putString(NAME, name)
                putString(IMAGE_URL, imageUrl)
                putString(QR_CODE_URL, qrCodeUrl)
                putString(UNIVERSAL_LINK, universalLink)
            }
        }
    }
}
