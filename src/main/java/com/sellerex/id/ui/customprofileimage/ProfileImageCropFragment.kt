/*
 * Shows a picked image under a fixed "hole" overlay, lets the user pan and pinch-zoom it, and on
 * confirm crops the part under the hole into a 512 by 512 bitmap that goes to the main activity.
 * The image URI travels in BackStackEntry. onViewCreated decodes it on a background thread, then
 * on the main thread records drawableRect and fits the image to the hole. The gesture detectors
 * edit the shared matrix, and the touch listener clamps it through savedMatrix and applies it to
 * the ImageView. setImageInitialPosition must run before a crop, since getCroppedImage needs both
 * drawableRect and the initialRect it sets.
 */
package com.sellerex.id.ui.customprofileimage

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.NoneNavigationFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.InsetUpdater
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.dp
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.setInsetUpdater
import com.sellerex.id.util.setPaddingInsetUpdater

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ProfileImageCropFragment : BaseFragment() {

    /**
     * Back-stack entry for this screen: no head or navigation fragment and full width on tablets.
     * It carries the selected image URI, which may be null, across parceling.
     */
    class BackStackEntry(private val selectedImage: Uri?) : BackStack.Entry(), KParcelable {

        override val bodyFragmentClass: Class<out BaseFragment> = ProfileImageCropFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return NoneHeadFragment::class.java
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return NoneNavigationFragment::class.java
        }

        override val isFullWidthOnTablet: Boolean
            get() = true

        override fun headWidth(mainActivity: MainActivity, height: Int, widthMeasureSpec: Int, heightMeasureSpec: Int) = 0

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int) = 0

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            val resources = mainActivity.resources
            return !resources.isMobileLandscape && !mainActivity.ingameForcedView
        }

        override val slideOnEnter: Boolean
            get() = true

        fun getSelectedImage(): Uri? {
            return selectedImage
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The static Uri.writeToParcel writes a marker for null, and Uri.CREATOR in the
            // parceling constructor reads that marker back as null, so a null URI survives the
            // round trip.
            Uri.writeToParcel(dest, selectedImage)
        }

        constructor(parcel: Parcel) : this(Uri.CREATOR.createFromParcel(parcel))

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Live transform of the crop image: gestures edit it directly, and the touch listener clamps
     * and applies it after each event.
     */
    private var matrix = Matrix()
    /**
     * Scratch matrix: it holds the initial fit in setImageInitialPosition and the clamped copy
     * during touch handling, and in both cases it is copied into matrix at the end.
     */
    private var savedMatrix = Matrix()
    /**
     * X scale of the initial fit. It is null until the image is placed, so onScale ignores pinches
     * until then.
     */
    private var initialScale: Float? = null
    /**
     * The rect, in the crop view's coordinates, that the image filled at its initial fit;
     * getCroppedImage maps from it to the current position.
     */
    private var initialRect: RectF? = null
    /**
     * Intrinsic bounds of the decoded drawable, null until decoding finishes; the initial fit, the
     * clamping and the crop all wait on it.
     */
    private var drawableRect: RectF? = null

    // Pinch zoom, never shrinking the image below its initial fit
    private val pinchGestureDetector by lazy {
        ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val minScale = initialScale ?: return false
                // Limits shrinking so the resulting scale never drops below minScale. At initial
                // 0.5 and current 0.6, a pinch factor of 0.7 becomes max(0.7, 0.5 / 0.6 ≈ 0.83),
                // landing exactly at 0.5. Zooming in is not limited.
                val scaleFactor = max(detector.scaleFactor, minScale / matrix.values.scale)
                matrix.postScale(scaleFactor, scaleFactor, detector.focusX, detector.focusY)
                return true
            }
        })
    }

    private val panGestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // onScroll distances are the previous position minus the current one, so negating
                // them moves the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY)
                return true
            }
        })
    }

    override fun handleBackAction(): Boolean {
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Crop", "click", "Back")
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_image_crop, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a URI no listener is installed and nothing is loaded, so the screen stays inert.
        val selectedImage = (backStackEntry() as BackStackEntry?)?.getSelectedImage()
        if (selectedImage != null) {
            // Both detectors see every event before the result is clamped. Returning true consumes
            // the gesture so later move events keep arriving.
            view.findViewById<ConstraintLayout>(R.id.crop_view).setOnTouchListener { _, event ->
                pinchGestureDetector.onTouchEvent(event)
                panGestureDetector.onTouchEvent(event)

                val drawableRect = drawableRect
                if (drawableRect != null) {
                    // Clamping works on a copy, and all four checks read the values snapshot taken
                    // before any correction.
                    savedMatrix.set(matrix)

                    val values = savedMatrix.values

                    // Keep the image covering the hole on every side
                    if (values.x > view.findViewById<View>(R.id.hole).x) {
                        // If the image's left edge sits to the right of the hole's left edge,
                        // shift it left by the gap: x 120 against a hole at 100 moves it by -20.
                        savedMatrix.postTranslate(-(values.x - view.findViewById<View>(R.id.hole).x), 0f)
                    }

                    if (values.y > view.findViewById<View>(R.id.hole).y) {
                        savedMatrix.postTranslate(0f, -(values.y - view.findViewById<View>(R.id.hole).y))
                    }

                    // The right edge is the translation plus the scaled drawable width. A
                    // 1000-wide drawable at scale 0.3 placed at x 50 ends at 350, so a hole
                    // spanning 100 to 400 pulls it right by 50.
                    if (values.x + (drawableRect.width() * values.scale) < view.findViewById<View>(R.id.hole).x + view.findViewById<View>(R.id.hole).width) {
                        savedMatrix.postTranslate((view.findViewById<View>(R.id.hole).x + view.findViewById<View>(R.id.hole).width) - (values.x + (drawableRect.width() * values.scale)), 0f)
                    }

                    if (values.y + (drawableRect.height() * values.scale) < view.findViewById<View>(R.id.hole).y + view.findViewById<View>(R.id.hole).height) {
                        savedMatrix.postTranslate(0f, (view.findViewById<View>(R.id.hole).y + view.findViewById<View>(R.id.hole).height) - (values.y + (drawableRect.height() * values.scale)))
                    }

                    // Writing the clamped result back makes the next gesture start from a position
                    // that still covers the hole.
                    matrix.set(savedMatrix)
                    view.findViewById<ImageView>(R.id.crop_image).imageMatrix = matrix
                }

                true
            }

            view.findViewById<View>(R.id.hole).background = PathDrawable.newHole(requireContext())

            // The MATRIX scale type is needed for imageMatrix to take effect.
            view.findViewById<ImageView>(R.id.crop_image).scaleType = ImageView.ScaleType.MATRIX
            // Every relayout of the hole, for example after the inset margins change, refits the
            // image and discards the current pan and zoom. Before decoding finishes, the call
            // returns at once.
            view.findViewById<View>(R.id.hole).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                setImageInitialPosition()
            }

            // Decoding runs off the main thread. A detached fragment stops it early, and a missing
            // stream or any exception yields a null drawable.
            AsyncTask.execute {
                val lastPathSegment = selectedImage.lastPathSegment
                val context = this@ProfileImageCropFragment.context ?: return@execute
                val drawable = try {
                    context.contentResolver.openInputStream(selectedImage)?.use { inputStream ->
                        return@use Drawable.createFromStream(inputStream, lastPathSegment)
                    }
                } catch (e: Exception) {
                    null
                }

                // Results are applied on the main thread only while the view still exists; a
                // failed decode leaves the screen through backAction.
                runInMainThread {
                    if (getView() == null) {
                        return@runInMainThread
                    }
                    if (drawable == null) {
                        mainActivity?.backAction()
                        return@runInMainThread
                    }

                    drawableRect = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())

                    // If the hole has not been laid out yet, its layout listener does the fit
                    // later instead.
                    if (ViewCompat.isLaidOut(requireView().findViewById<View>(R.id.hole))) {
                        setImageInitialPosition()
                    }

                    requireView().findViewById<ImageView>(R.id.crop_image).setImageDrawable(drawable)
                }
            }

            view.findViewById<Button>(R.id.cancel_button).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Crop", "click", "Cancel")
                mainActivity?.backAction()
            }

            view.findViewById<Button>(R.id.confirm_button).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Crop", "click", "Confirm")

                // When the crop returns null, the screen stays open and nothing is sent.
                val croppedImage = getCroppedImage()
                if (croppedImage != null) {
                    mainActivity?.imageCropped(croppedImage)
                    mainActivity?.backAction()
                }
            }

            view.findViewById<TextView>(R.id.title).setPaddingInsetUpdater(1, false, R.id.body)
            view.findViewById<LinearLayoutCompat>(R.id.button_container).setPaddingInsetUpdater(2, false, R.id.body)
            // Hole margins follow the system insets: top and bottom get the inset plus 64dp, and
            // the sides get a fixed 16dp.
            view.findViewById<View>(R.id.hole).setInsetUpdater(object : InsetUpdater() {
                override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
                    val params = view.findViewById<View>(R.id.hole).layoutParams as? ConstraintLayout.LayoutParams ?: return

                    params.bottomMargin = systemWindowInsets.bottom + 64.dp.roundToInt()
                    params.topMargin = systemWindowInsets.top + 64.dp.roundToInt()
                    params.leftMargin = 16.dp.roundToInt()
                    params.rightMargin = 16.dp.roundToInt()
                }
            })
        }
    }

    /**
     * Returns null until an image has been decoded and fitted. It crops an immutable copy of the
     * drawable's bitmap by relating the initial fit to the image's current on-screen bounds.
     */
    private fun getCroppedImage(): Bitmap? {
        val drawable = requireView().findViewById<ImageView>(R.id.crop_image).drawable ?: return null
        val drawableBitmap = drawable.toBitmap()
        val bitmap = drawableBitmap.copy(drawableBitmap.config, false)
        val drawableRect = drawableRect ?: return null
        val initialRect = initialRect ?: return null

        val rect = RectF(drawableRect)
        // rect becomes the image's current bounds on screen.
        requireView().findViewById<ImageView>(R.id.crop_image).imageMatrix.mapRect(rect)

        val finalRect = RectF(rect)
        // Both rects are shifted so the hole center is the origin, which puts them in a shared
        // frame.
        finalRect.offset(-requireView().findViewById<View>(R.id.hole).centerX(), -requireView().findViewById<View>(R.id.hole).centerY())

        val initialCropRect = RectF(initialRect)
        initialCropRect.offset(-requireView().findViewById<View>(R.id.hole).centerX(), -requireView().findViewById<View>(R.id.hole).centerY())

        val matrix = Matrix()
        // Maps the initial fit onto the current image bounds; with matching aspect ratios this is
        // a pure scale and translation.
        matrix.setRectToRect(initialCropRect, finalRect, Matrix.ScaleToFit.CENTER)

        // initialRect is built symmetrically around the hole, so these corners, taken relative to
        // its center, map to the current image's top-left and bottom-right measured from the hole
        // center.
        val matrixP1 = floatArrayOf(initialRect.width() * -0.5f, initialRect.height() * -0.5f)
        matrix.mapPoints(matrixP1)

        val matrixP2 = floatArrayOf(initialRect.width() * 0.5f, initialRect.height() * 0.5f)
        matrix.mapPoints(matrixP2)

        // Bitmap pixels per screen pixel along each axis; the smaller of the two is used.
        val widthScale = bitmap.width / (matrixP2[0] - matrixP1[0])
        val heightScale = bitmap.height / (matrixP2[1] - matrixP1[1])

        val originalImageScale = min(widthScale, heightScale)

        // Distance from the image's left edge to the hole's left edge, in bitmap pixels. Both
        // offsets and both sizes use the hole width, giving a square crop. Example: a 1200 by 600
        // bitmap shown at 600 by 300 (scale 2), a 300 by 300 hole, and the image starting 150 left
        // of the hole give P1 = (-300, -150), so x is 300, y is 0 and the side is 600.
        val boundsSize = (requireView().findViewById<View>(R.id.hole).width * -0.5f - matrixP1[0]) * originalImageScale
        val boundsTop = (requireView().findViewById<View>(R.id.hole).width * -0.5f - matrixP1[1]) * originalImageScale

        // Flooring and clamping to zero stop float error from producing a negative origin.
        val boundsX = max(0, floor(boundsSize).roundToInt())
        val boundsY = max(0, floor(boundsTop).roundToInt())
        val boundsWidth = floor(requireView().findViewById<View>(R.id.hole).width * originalImageScale).roundToInt()
        val boundsHeight = floor(requireView().findViewById<View>(R.id.hole).width * originalImageScale).roundToInt()

        val croppedBitmap = Bitmap.createBitmap(bitmap, boundsX, boundsY, boundsWidth, boundsHeight)

        val resultSize = 512
        // Filtered rescale to a fixed 512 by 512 output, whatever the crop size.
        val croppedBitmapResized = Bitmap.createScaledBitmap(croppedBitmap, resultSize, resultSize, true)

        val finalBitmap = Bitmap.createBitmap(croppedBitmapResized.width, croppedBitmapResized.height, croppedBitmapResized.config)

        // Filling with gray91 first makes transparent areas of the source come out as that gray.
        finalBitmap.eraseColor(ContextCompat.getColor(requireContext(), R.color.gray91))

        val canvas = Canvas(finalBitmap)
        canvas.drawBitmap(croppedBitmapResized, 0f, 0f, null)

        // The intermediate bitmaps are recycled; only finalBitmap is returned.
        croppedBitmap.recycle()
        croppedBitmapResized.recycle()

        return finalBitmap
    }

    /**
     * Computes the initial fit, applies it, and stores it as the zoom floor and the crop
     * reference. Returns early until drawableRect is set.
     */
    private fun setImageInitialPosition() {
        val drawableRect = drawableRect ?: return
        val drawableRatio = drawableRect.width() / drawableRect.height()

        // A drawable narrower in ratio than the hole gets a target as wide as the hole, extended
        // equally above and below. Otherwise the target is as tall as the hole, extended left and
        // right. For a 2000 by 1000 image and a 300 by 300 hole, ratio 2 takes the second branch:
        // width 600, padding 150 per side, fit scale 0.3.
        val holeRect = if (drawableRatio < requireView().findViewById<View>(R.id.hole).width.toFloat() / requireView().findViewById<View>(R.id.hole).height) {
            val drawableWidth = max(requireView().findViewById<View>(R.id.hole).width, requireView().findViewById<View>(R.id.hole).height) / drawableRatio
            val padding = (drawableWidth - requireView().findViewById<View>(R.id.hole).height) / 2f
            val holeRect = RectF(requireView().findViewById<View>(R.id.hole).left.toFloat(), requireView().findViewById<View>(R.id.hole).top - padding, requireView().findViewById<View>(R.id.hole).right.toFloat(), requireView().findViewById<View>(R.id.hole).bottom + padding)
            holeRect
        } else {
            val drawableHeight = max(requireView().findViewById<View>(R.id.hole).width, requireView().findViewById<View>(R.id.hole).height) * drawableRatio
            val padding = (drawableHeight - requireView().findViewById<View>(R.id.hole).width) / 2f
            val holeRect = RectF(requireView().findViewById<View>(R.id.hole).left - padding, requireView().findViewById<View>(R.id.hole).top.toFloat(), requireView().findViewById<View>(R.id.hole).right + padding, requireView().findViewById<View>(R.id.hole).bottom.toFloat())
            holeRect
        }

        // CENTER keeps the aspect ratio. When holeRect already has the drawable's ratio, as with a
        // square hole, the image fills it exactly.
        savedMatrix.setRectToRect(drawableRect, holeRect, Matrix.ScaleToFit.CENTER)

        // Read from MSCALE_X; the fit is uniform, so one axis is enough.
        initialScale = savedMatrix.values.scale
        matrix.set(savedMatrix)
        requireView().findViewById<ImageView>(R.id.crop_image).imageMatrix = matrix

        initialRect = holeRect
    }
}

/**
 * Snapshot of a matrix's translation and X scale, read through the values extension.
 */
private class MatrixValues(val x: Float, val y: Float, val scale: Float)

/**
 * Translation and (uniform) scale of the matrix.
 */
private val Matrix.values: MatrixValues
    get() = FloatArray(9).also { getValues(it) }.let { MatrixValues(it[Matrix.MTRANS_X], it[Matrix.MTRANS_Y], it[Matrix.MSCALE_X]) }

/**
 * Center in the parent's coordinates; x includes the view's translation, unlike left.
 */
private fun View.centerX() = x + width / 2f

private fun View.centerY() = y + height / 2f
