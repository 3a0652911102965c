/*
 * Lets a fragment get a profile picture from the gallery or the camera, sends it to a crop screen,
 * then uploads the cropped bitmap behind a progress popup and reports the outcome to the listener.
 * The camera-permission launcher is registered at construction, while register() creates the
 * activity-result launcher and hooks this object into the activity as the crop callback, so
 * register() must run before chooseImage or captureImage. The camera path is captureImage, then
 * the permission dialogs or the system prompt, then startCamera writing into a temp file; both
 * paths end in the result callback, which pushes the crop screen.
 * SupercellId._isRunInBackgroundEnabled is set while another app's activity is open and cleared
 * when its result arrives or on unregister.
 */
package com.sellerex.id.ui.customprofileimage

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.storage.ProfileImageUploadResponse
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

class CustomProfileImageManager(
    private val fragment: Fragment,
    private val listener: CustomProfileImageListener
) : ImageCroppedListener {

    /**
     * True only while the system permission prompt is on screen, so repeated taps in captureImage
     * add nothing on top of it; the permission callback clears it.
     */
    private var requestOngoing = false
    /**
     * Set on the first call that finds the permission missing and never cleared here, so only that
     * first call may launch the system prompt directly; later calls show one of the two dialogs
     * instead.
     */
    private var cameraPermissionRequested = false

    /**
     * Assigned only in register(); chooseImage and startCamera launch it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var startForResult: ActivityResultLauncher<Intent>

    private val requestPermissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            requestOngoing = false
            if (isGranted) {
                startCamera(fragment.requireContext())
            } else {
                // After a denial, rationale true means the user can still be asked, so offer a
                // retry; false means the system will not prompt again, so point to Settings.
                if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    fragment.mainActivity?.let { showRationaleDialog(it) }
                } else {
                    fragment.mainActivity?.let { showPermissionDeniedDontAskAgainDialog(it) }
                }
            }
        }

    /**
     * Holds the running upload so the popup's cancel button can cancel it; both result handlers
     * set it back to null.
     */
    private var imageUploadPromise: Deferred<ProfileImageUploadResponse>? = null

    /**
     * Camera output file, set by startCamera and cleared by the result callback after every
     * result.
     */
    private var capturedImageFile: File? = null

    fun register() {
        fragment.mainActivity?.registerImageCroppedListener(this)

        startForResult = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            try {
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns its URI in data, but a capture with EXTRA_OUTPUT
                    // usually returns no data, so fall back to the temp file; if neither exists,
                    // return without pushing, and finally still runs.
                    val uri = activityResult.data?.data ?: capturedImageFile?.let { Uri.fromFile(it) } ?: return@registerForActivityResult
                    // A no-argument Handler uses the current thread's looper, so the crop screen
                    // is pushed on a later turn of the main loop, not inside the result callback.
                    Handler().post {
                        fragment.mainActivity?.push(ProfileImageCropFragment.BackStackEntry(uri))
                    }
                } else {
                    // Cancelled or failed capture leaves an empty temp file, so delete it; after a
                    // gallery pick the field is null and nothing happens.
                    capturedImageFile?.delete()
                }
            } finally {
                // Runs for every result; the file reference is dropped, but on success the file
                // itself stays because the crop screen reads it through the URI.
                SupercellId._isRunInBackgroundEnabled = false
                capturedImageFile = null
            }
        }
    }

    fun unregister() {
        fragment.mainActivity?.unregisterImageCroppedListener(this)
        SupercellId._isRunInBackgroundEnabled = false
    }

    /**
     * Without the permission, the first call asks directly, or shows the rationale if the system
     * wants one; a call while the prompt is open does nothing; each later call shows the rationale
     * or the denied dialog. With the permission it opens the camera at once.
     */
    fun captureImage(context: Context)
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionRequested) {
                cameraPermissionRequested = true
                if (fragment.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                    fragment.mainActivity?.let { showRationaleDialog(it) }
                } else {
                    requestOngoing = true
                    requestPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                }
            } else if (!requestOngoing) {
                if (fragment.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                    fragment.mainActivity?.let { showRationaleDialog(it) }
                } else {
                    fragment.mainActivity?.let { showPermissionDeniedDontAskAgainDialog(it) }
                }
            }
        } else {
            startCamera(context)
        }
    }

    /**
     * Locale.US keeps the timestamp in ASCII digits on any device locale; createTempFile adds
     * random characters to the prefix, so two captures in the same second get different names.
     * Returns null if the directory is unavailable or creation fails.
     */
    private fun createTempImageFile(context: Context): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val storageDir = getStorageDir(context)
        return storageDir?.let {
            if (!storageDir.exists()) {
                // The mkdirs result is ignored; if it fails, createTempFile throws IOException,
                // which is caught below.
                storageDir.mkdirs()
            }
            try {
                File.createTempFile(
                    "JPEG_$timeStamp",  /* prefix */
                    ".jpg",  /* suffix */
                    storageDir /* directory */
                )

            } catch (ex: IOException) {
                Log.w("SCID", "Creating temporary file failed", ex)
                null
            }
        }
    }

    private fun getStorageDir(context: Context): File?
    {
        // App-specific external directory, which needs no storage permission; it is null when
        // shared storage is unavailable.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    }

    fun chooseImage() {
        // Set before launch so the flag is already on while the picker is in front; the result
        // callback clears it.
        SupercellId._isRunInBackgroundEnabled = true
        val intent = Intent(
            Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startForResult.launch(intent)
    }

    private fun startCamera(context: Context)
    {
        // Silently does nothing if no app handles ACTION_IMAGE_CAPTURE or the temp file cannot be
        // made; the flag is then never set.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(context.packageManager)?.also { component ->
                // Create the File where the photo should go
                // Continue only if the File was successfully created
                capturedImageFile = createTempImageFile(context)?.also {
                    val photoURI = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".supercellid.fileprovider",
                        it
                    )
                    // Grants read and write on the URI to the resolved camera package itself, so
                    // it can write the photo into the file.
                    context.grantUriPermission(component.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    SupercellId._isRunInBackgroundEnabled = true
                    startForResult.launch(takePictureIntent)
                }
            }
        }
    }

    /**
     * Confirm asks for the permission again right away; cancel backs out of the current screen.
     * The heading's "game" placeholder is filled with the app's label.
     */
    private fun showRationaleDialog(activity: MainActivity) {
        val dialog = ConfirmDialogFragment.Builder(
            "account_profile_wizard_camera_rationale_heading",
            "account_profile_wizard_camera_rationale_ok",
            "account_profile_wizard_camera_rationale_cancel"
        )
            .textKey("account_profile_wizard_camera_rationale_description")
            .titleReplacement("game" to activity.applicationInfo.loadLabel(activity.packageManager).toString())
            .build()
        dialog.onConfirmListener = {
            SupercellId.sharedServices.analytics.trackEvent(
                "Profile Picture Editor - Camera Rationale Dialog",
                "click",
                "Continue"
            )
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
        dialog.onCancelListener = {
            SupercellId.sharedServices.analytics.trackEvent(
                "Profile Picture Editor - Camera Rationale Dialog",
                "click",
                "Cancel"
            )
            activity.backAction()
        }
        activity.showPopupDialog(dialog)
    }

    /**
     * Shown when the system will no longer prompt, so confirm can only send the user to this app's
     * Settings page.
     */
    private fun showPermissionDeniedDontAskAgainDialog(activity: MainActivity) {
        val dialog = ConfirmDialogFragment.Builder(
            "account_profile_wizard_camera_denied_heading",
            "account_profile_wizard_camera_denied_ok",
            "account_profile_wizard_camera_denied_cancel"
        )
            .textKey("account_profile_wizard_camera_denied_description")
            .build()
        dialog.onConfirmListener = {
            SupercellId.sharedServices.analytics.trackEvent(
                "Profile Picture Editor - Camera Denied Dialog",
                "click",
                "Settings"
            )
            openSettings(activity)
        }
        dialog.onCancelListener = {
            SupercellId.sharedServices.analytics.trackEvent(
                "Profile Picture Editor - Camera Denied Dialog",
                "click",
                "Cancel"
            )
            activity.backAction()
        }
        activity.showPopupDialog(dialog)
    }

    /**
     * Called by the activity when cropping ends. The upload starts inside onViewCreated, so it
     * begins only once the popup view exists; the spinner turns once every 2000 ms at a steady
     * rate until either handler cancels it.
     */
    override fun imageCropped(bitmap: Bitmap) {
        fragment.mainActivity?.showCustomViewPopup(
            R.layout.custom_profile_image_uploading,
            "account_profile_wizard_upload_heading",
            "account_profile_wizard_upload_description",
            "account_profile_wizard_upload_btn_cancel",
            onViewCreated = { customDialogFragment, view ->
                val progressIndicator: ImageView =
                    view.findViewById<ImageView>(R.id.progress_indicator)
                val rotation = ObjectAnimator.ofFloat(progressIndicator, View.ROTATION, 0f, 360f)
                rotation.duration = 2000
                rotation.interpolator = LinearInterpolator()
                rotation.repeatCount = Animation.INFINITE
                rotation.start()
                view.findViewById<ImageView>(R.id.profile_image)?.apply {
                    setImageBitmap(bitmap)
                }
                val imageUploadJob =
                    SupercellId.sharedServices.profile.uploadProfileImageAndWaitForStatusCompletion(bitmap)
                imageUploadPromise = imageUploadJob
                imageUploadJob.subscribeUiWith(
                    this,
                    success = { manager, uploadResponse ->
                        manager.imageUploadPromise = null
                        rotation.cancel()
                        customDialogFragment.dismiss()
                        when (uploadResponse) {
                            is ProfileImageUploadResponse.NotRejected -> {
                                // UnderReview is a kind of NotRejected, so it still counts as
                                // success and is flagged in the listener's data, then a second
                                // popup explains the review.
                                val isUnderReview =
                                    uploadResponse is ProfileImageUploadResponse.UnderReview
                                manager.listener.onCustomProfileImageUploadSucceeded(
                                    CustomProfileImageListener.ProfileImage(
                                        bitmap,
                                        uploadResponse.imageId,
                                        uploadResponse.imageUrl,
                                        isUnderReview
                                    )
                                )
                                if (isUnderReview) {
                                    manager.fragment.mainActivity
                                        ?.showCustomViewPopup(
                                            R.layout.custom_profile_image_under_review,
                                            "api_error_profile_image_review_heading",
                                            "api_error_profile_image_review_description",
                                            "api_error_profile_image_review_btn"
                                        )
                                }
                            }

                            else -> {
                                // Any response that is not NotRejected is shown as a rejection
                                // message.
                                manager.fragment.mainActivity
                                    ?.showErrorMessagePopup("profile_image_rejected")
                            }
                        }
                    },
                    fail = { manager, exception ->
                        manager.imageUploadPromise = null
                        rotation.cancel()
                        customDialogFragment.dismiss()
                        if (exception !is CancellationException)
                            manager.fragment.mainActivity?.showErrorMessagePopup(exception)
                    }
                )
            },
            onButtonClicked = {
                imageUploadPromise?.cancel()
            })
    }
}

/**
 * Opens the system details page for this app, where the user can turn the camera permission on;
 * the URI takes the form package:<packageName>.
 */
internal fun openSettings(activity: Activity) {
    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
}
