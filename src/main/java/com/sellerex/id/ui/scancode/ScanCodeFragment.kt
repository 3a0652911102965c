/*
 * Shows a camera preview that decodes one QR code at a time and, when the code's text has a "p"
 * query parameter, opens the public profile for that value; otherwise it shows an error popup
 * whose action arms another decode. onResume first checks whether scanning is allowed, then runs
 * the camera permission flow with three flags: whether the permission was ever requested here,
 * whether a launched request is still waiting for its result, and whether the preview is running.
 * The permission outcome leads to a rationale dialog, a denied dialog that points to system
 * settings, or starting the camera. BackStackEntry and NavigationFragment place the screen in the
 * main activity, with no head and a navigation bar whose back button animates in.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.pm.PackageManager
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint

import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.customprofileimage.openSettings
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.canShowScanCode

internal class ScanCodeFragment: BaseFragment() {
    /**
     * Set before launching the system permission request from onResume and cleared by the result
     * callback, so onResume does not show a denial dialog while an answer is still pending.
     */
    var requestOngoing = false
    /**
     * Pairs BarcodeView.resume and pause, so each runs only when the camera is in the other state.
     */
    var cameraStarted = false
    /**
     * Set on the first resume without permission; afterwards a missing permission counts as an
     * earlier refusal and leads to a dialog instead of a fresh request.
     */
    var cameraPermissionRequested = false
    /**
     * The launcher is registered as a property initializer, before the fragment is created, as
     * registerForActivityResult requires; on refusal, a true rationale check means the user may
     * still be asked, while false means the system no longer shows its prompt, so only settings
     * can grant it.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        requestOngoing = false
        if (granted) {
            // Keeps resume from running twice if onResume already started the camera.
            if (!cameraStarted) {
                cameraStarted = true
                requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
            }
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                this.mainActivity?.showRationaleDialog()
            } else {
                this.mainActivity?.showPermissionDeniedDontAskAgainDialog()
            }
        }
    }
    /**
     * decodeSingle delivers one result and then stops decoding, so every new attempt needs another
     * scanSingleCode call.
     */
    private val barcodeCallback = object: BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult?) {
            if (result == null) return
            val resultText = result.text
            // Example: text ending in "?p=abc" yields "abc", which goes into the profile entry
            // together with the raw scanned text.
            parseProfileId(resultText)?.let { profileId ->
                this@ScanCodeFragment.mainActivity
                    ?.replace(PublicProfileFragment.BackStackEntry(
                        profileId,
                        null,
                        null,
                        ProfileImage.Empty,
                        null,
                        false,
                        resultText,
                        true))
            } ?: run {
                // Reached when the text has no "p" parameter; the lambda given to the popup
                // re-arms a single decode.
                this@ScanCodeFragment.mainActivity
                    ?.showErrorMessagePopup("scan_code") {
                        scanSingleCode()
                    }
            }
        }

        // Intermediate candidate points are ignored; only complete results are handled.
        override fun possibleResultPoints(list: MutableList<ResultPoint>?) = Unit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scan_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<BarcodeView>(R.id.camera_view).apply {
            // Only QR codes are decoded, so other barcode formats never reach the callback.
            decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
            // Arms the decoder here; frames arrive only once onResume resumes the camera.
            scanSingleCode()
        }
    }

    /**
     * Stops the preview before the base pause, and only if onResume started it.
     */
    override fun onPause() {
        if (cameraStarted) {
            cameraStarted = false
            requireView().findViewById<BarcodeView>(R.id.camera_view).pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        context?.run {
            // When scanning is not allowed, the popup's action leaves the screen through
            // backAction, and the camera is never touched.
            if (!this.canShowScanCode) {
                this@ScanCodeFragment.mainActivity?.showErrorMessagePopup("generic") {
                    this@ScanCodeFragment.mainActivity?.backAction()
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // First resume without permission: a true rationale check here means the user
                    // refused before, so the explanation comes first and its confirm button
                    // launches the request.
                    if (!cameraPermissionRequested) {
                        cameraPermissionRequested = true
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            this@ScanCodeFragment.mainActivity?.showRationaleDialog()
                        } else {
                            requestOngoing = true
                            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                        }
                    } else if (!requestOngoing) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            this@ScanCodeFragment.mainActivity?.showRationaleDialog()
                        } else {
                            this@ScanCodeFragment.mainActivity?.showPermissionDeniedDontAskAgainDialog()
                        }
                    }
                } else {
                    // Permission already granted: start the preview unless it is already running.
                    if (!cameraStarted) {
                        cameraStarted = true
                        requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
                    }
                }
            }
            // Tracked on every resume that has a context, including the not-allowed branch.
            SupercellId.sharedServices.analytics.trackView("Scan QR Code")
        }
    }

    /**
     * Each call arms exactly one decode; the initial view setup and the scan-error popup both call
     * it.
     */
    private fun scanSingleCode() {
        requireView().findViewById<BarcodeView>(R.id.camera_view)?.decodeSingle(barcodeCallback)
    }

    /**
     * Declared on MainActivity so the builder can use the activity's applicationInfo,
     * packageManager and backAction directly; "game" in title and text is replaced with the app's
     * label.
     */
    private fun MainActivity.showRationaleDialog() {
        showPopupDialog(ConfirmDialogFragment.Builder(
            "account_scan_code_camera_rationale_heading",
            "account_scan_code_camera_rationale_ok",
            "account_scan_code_camera_rationale_cancel")
            .textKey("account_scan_code_camera_rationale_description")
            .titleReplacement("game" to applicationInfo.loadLabel(packageManager).toString())
            .textReplacement("game" to applicationInfo.loadLabel(packageManager).toString())
            .build()
            .apply {
                // Confirming launches the request without setting requestOngoing.
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Continue")
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
                // Cancelling leaves the scan screen.
                onCancelListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Cancel")
                    backAction()
                }
            })
    }

    /**
     * Confirming opens system settings; coming back triggers onResume, which checks the permission
     * again.
     */
    private fun MainActivity.showPermissionDeniedDontAskAgainDialog() {
        showPopupDialog(ConfirmDialogFragment.Builder(
            "account_scan_code_camera_denied_heading_v1",
            "account_scan_code_camera_denied_ok",
            "account_scan_code_camera_denied_cancel")
            .textKey("account_scan_code_camera_denied_description")
            .titleReplacement("game" to applicationInfo.loadLabel(packageManager).toString())
            .textReplacement("game" to applicationInfo.loadLabel(packageManager).toString())
            .build()
            .apply {
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Settings")
                    openSettings(this@showPermissionDeniedDontAskAgainDialog)
                }
                onCancelListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Cancel")
                    backAction()
                }
            })
    }

    /**
     * Holds no data, so writeToParcel writes nothing and the creator returns a fresh instance.
     */
    internal class BackStackEntry: BackStack.Entry() {
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {}

        /**
         * The blue gradient shows only outside mobile landscape and outside the in-game forced
         * view.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean =
            !mainActivity.resources.isMobileLandscape && !mainActivity.ingameForcedView

        /**
         * The head takes zero width and zero height, matching NoneHeadFragment as the head class.
         */
        override fun headWidth(mainActivity: MainActivity, fullWidth: Int, fullHeight: Int, contentStart: Int) = 0

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int) = 0

        override fun headFragmentClass(mainActivity: MainActivity) = NoneHeadFragment::class.java

        override fun navigationFragmentClass(mainActivity: MainActivity) = NavigationFragment::class.java

        override val bodyFragmentClass: Class<out BaseFragment> = ScanCodeFragment::class.java

        /**
         * isFullWidthOnTablet and slideOnEnter are both set to true for this screen.
         */
        override val isFullWidthOnTablet = true

        override val slideOnEnter = true
    }

    internal class NavigationFragment: NavigationBaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_scan_code_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // listOfNotNull leaves the list empty when the back button is absent; it is filled
            // before the base onViewCreated runs.
            transitionViews = listOfNotNull(backButton)
            super.onViewCreated(view, savedInstanceState)
        }

        override val backButton: View?
            get() = requireView().findViewById<ImageButton>(R.id.navigation_back_button)

        override fun animateIn(view: View, transition: BaseFragment.EnterTransition, reverse: Boolean) {
            super.animateIn(view, transition, reverse)
            // With no back button there is nothing to animate beyond the base transition.
            val backButton = backButton ?: return
            backButton.scaleX = 0f
            backButton.scaleY = 0f
            // The X scale ends at this integer: if the resource holds -1 the button ends mirrored,
            // with 1 it ends unmirrored; Y always ends at 1.
            val flip = backButton.resources.getInteger(R.integer.locale_mirror_flip).toFloat()
            backButton.afterLaidOut {
                // The fragment may be detached before layout finishes; the animation is skipped
                // then.
                if (!isAdded) return@afterLaidOut
                backButton.animate().apply {
                    scaleX(flip)
                    scaleY(1f)
                    // The button grows from scale 0 after a 300 ms delay over 300 ms, with the
                    // shared ease-in-out curve.
                    startDelay = 300L
                    duration = 300L
                    interpolator = bezierEaseInOut
                    start()
                }
            }
        }

        companion object {
            /**
             * An empty set: this navigation bar shares no views.
             */
            @JvmField
            val sharedElements = setOf<Int>()
        }
    }

    companion object {
        // The profile id travels in the link's "p" query parameter.
        fun parseProfileId(universalLink: String): String? {
            // getValue returns null when the link has no "p" parameter, which sends barcodeResult
            // to the error popup.
            val sanitizer = UrlQuerySanitizer(universalLink)
            return sanitizer.getValue("p")
        }
    }
}
