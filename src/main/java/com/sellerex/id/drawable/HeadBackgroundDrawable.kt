/*
 * Paints a header background made of four layers, each clipped to a path that can round its top
 * corners: a blue radial gradient, a diagonal stream of icons with shadows moving in two lanes, a
 * white overlay and an optional background image scaled to cover the bounds. The icon bitmaps load
 * asynchronously from init. The icon stream starts only once every bitmap has arrived, the bounds
 * and lane sizes are known, and iconRainAnimating is true. Each of those events calls
 * internalStartAnimations again. draw() drives the stream itself: every frame advances the icons
 * by elapsed wall-clock time, spawns new icons when a lane's countdown runs out, and invalidates
 * the drawable. Fades of the white overlay, the image and the icon stream use ValueAnimators
 * started on the UI thread through mainActivity, and each new fade cancels the one before it.
 */
package com.sellerex.id.drawable

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.ui.remoteassets.AssetLocation
import com.sellerex.id.util.dp
import com.sellerex.id.util.successUi
import java.lang.ref.WeakReference
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * mainActivity provides resources, the window manager for display metrics, the size limits in
 * maxSize and runOnUiThread for starting animators.
 */
internal class HeadBackgroundDrawable(private val mainActivity: MainActivity) : Drawable() {
    companion object {
        private const val largeShadowToLoad = "AppIcon_shadow.png"
        private const val smallShadowToLoad = "small_icon_shadow.png"
        /**
         * Used to stretch travel distances onto the 45-degree rotated drawing axis; its inverse
         * projects dp margins onto that axis.
         */
        private val sqrt2 = sqrt(2.0).toFloat()
        private val largeIconsToLoad = listOf(
            "AppIcon_scroll.png",
            "AppIcon_reef.png",
            "AppIcon_magic.png",
            "AppIcon_soil.png",
            "AppIcon_laser.png"
        )
        private val smallIconsToLoad = listOf(
            "small_icon_1.png",
            "small_icon_2.png",
            "small_icon_3.png",
            "small_icon_4.png"
        )
        /**
         * colors and stops pair up index by index in the RadialGradient, so both arrays must stay
         * the same length and stops must rise from 0 to 1.
         */
        private val colors = intArrayOf(
            Color.parseColor("#5BC5E8"),
            Color.parseColor("#3780BD"),
            Color.parseColor("#103A8B"),
            Color.parseColor("#021847")
        )
        private val stops = floatArrayOf(
            0.0f,
            0.222f,
            0.557f,
            1.0f
        )
    }
    /**
     * Only the two top corners are rounded (see updateClipPath). Setting a new value rebuilds the
     * clip path from the current bounds.
     */
    var cornerRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                updateClipPath(bounds)
                invalidateSelf()
            }
        }
    var iconRainAnimating: Boolean = false
        set(value) {
            field = value
            if (value) {
                internalStartAnimations()
            } else {
                internalStopAnimations()
            }
        }
    private var animationPlaying: Boolean = false
    private var imageAlphaAnimator: Animator? = null
    private var iconRainAlphaAnimator: Animator? = null
    private var whiteAlphaAnimator: Animator? = null
    private var lastTimeStamp: Long = 0L
    private var widthReceived = false
    private val whitePaint: Paint
    private val gradientPaint: Paint
    private val iconRainPaint: Paint
    private val imagePaint: Paint
    private val clipPath: Path
    private val smallerWidth: Int
    /**
     * Computed once on first access, so later display changes do not resize lanes or travel
     * distances. Lanes and paths are measured against this area, not against the drawable's
     * bounds.
     */
    private val maxSize: Rect by lazy {
        if (mainActivity.resources.isMobileLandscape) {
            val displayMetrics = DisplayMetrics()
            (mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                displayMetrics
            )
            Rect(0, 0, mainActivity.maxIconRainWidth, displayMetrics.heightPixels)
        } else if (mainActivity.resources.isSortOfATablet) {
            Rect(0, 0, mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width), mainActivity.maxIconRainHeight)
        } else {
            val displayMetrics = DisplayMetrics()
            (mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                displayMetrics
            )
            Rect(0, 0, displayMetrics.widthPixels, mainActivity.maxIconRainHeight)
        }
    }
    /**
     * Holds the last requested gradient state so setShowBlueGradient can skip a fade that would
     * change nothing.
     */
    private var shouldDraw = true
    private var imageScale = 1.0f
    private var imageTranslateX = 0.0f
    private var imageTranslateY = 0.0f
    private var paddingLeft = 0
    private var paddingRight = 0
    private var paddingTop = 0
    private var paddingBottom = 0
    private val largeIcons: LinkedHashMap<String, Bitmap> = LinkedHashMap()
    private val smallIcons: LinkedHashMap<String, Bitmap> = LinkedHashMap()
    private var largeShadow: Bitmap? = null
    private var smallShadow: Bitmap? = null
    private var animatedIcons: List<AnimatedIcon> = listOf()
    /**
     * Scales every icon's travel duration; 2 doubles the base seconds chosen in sendIcon.
     */
    private var timeMultiplier = 2f
    private var largeImageScale = 1f
    private var smallImageScale = 1f
    private var laneHeight = 0f
    private var topLaneTop = 0f
    private var topLaneBottom = 0f
    private var bottomLaneTop = 0f
    private var bottomLaneBottom = 0f
    /**
     * Index of the previous pick, so the same icon is not sent twice in a row. -1 means nothing
     * has been picked yet.
     */
    private var lastLargeItemIndex = -1
    private var lastSmallItemIndex = -1
    /**
     * Milliseconds left before each lane sends its next icon. 0 means no spawn is pending for that
     * lane.
     */
    private var topLaneReservedTime = 0L
    private var bottomLaneReservedTime = 0L
    /**
     * All the prerequisites for starting the stream. It is checked again each time a bitmap load
     * finishes or the bounds change.
     */
    private val canStartAnimating: Boolean
        get() {
            return iconRainAnimating && widthReceived && laneHeight > 0 && largeIcons.isNotEmpty() && smallIcons.isNotEmpty() && largeShadow != null && smallShadow != null
        }

    internal var whiteAlpha: Int
        get() = whitePaint.alpha
        set(value) {
            if (whitePaint.alpha != value) {
                whitePaint.alpha = value
            }
            invalidateSelf()
        }
    internal var imageAlpha: Int
        get() = imagePaint.alpha
        set(value) {
            if (imagePaint.alpha != value) {
                imagePaint.alpha = value
            }
            invalidateSelf()
        }
    internal var iconRainAlpha: Int
        get() {
            return iconRainPaint.alpha
        }
        set(value) {
            if (iconRainPaint.alpha != value) {
                iconRainPaint.alpha = value
                if (value == 0) {
                    animatedIcons = listOf()
                }
                invalidateSelf()
            }
        }

    private fun internalStartAnimations() {
        if (!animationPlaying && canStartAnimating) {
            setAnimationPlaying(true)
            // Rescale icons to fit the lane if they are too high or too low
            largeIcons.values.firstOrNull()?.let {
                val originalHeight = it.height.toFloat()
                // The scale is derived from the bitmap's original height, so repeated starts give
                // the same result. Example: laneHeight 100 and a first icon 120 high gives scale
                // 0.75 and small scale 0.375. A height of 87 lies within 85–90 and keeps the
                // previous scales.
                if (originalHeight > laneHeight * 0.9f || originalHeight < laneHeight * 0.85f) {
                    val scale = (laneHeight * 0.9f / originalHeight).coerceIn(0.01f, 2.0f)
                    largeImageScale = scale
                    smallImageScale = (scale / 2)
                }
            }
            // Resetting lastTimeStamp keeps the first update from counting the time spent stopped.
            sendFirstIcons()
            lastTimeStamp = System.currentTimeMillis()
        }
    }

    private fun internalStopAnimations() {
        setAnimationPlaying(false)
    }

    /**
     * Called from draw once per frame. Example: 16 ms pass while the top lane has 10 ms reserved;
     * the countdown reaches -6 and the top lane sends an icon, which sets a fresh countdown.
     */
    private fun internalUpdate() {
        val now = System.currentTimeMillis()
        val timeDiff = now - lastTimeStamp
        lastTimeStamp = now

        animatedIcons.forEach { animatedIcon -> animatedIcon.advance(timeDiff) }
        animatedIcons = animatedIcons.filter { it.isFinished == false }
        // Send a new icon once a lane's reserved time runs out
        if (topLaneReservedTime > 0L) {
            topLaneReservedTime -= timeDiff
            if (topLaneReservedTime <= 0L) {
                sendIcon(true)
            }
        }
        if (bottomLaneReservedTime > 0L) {
            bottomLaneReservedTime -= timeDiff
            if (bottomLaneReservedTime <= 0L) {
                sendIcon(false)
            }
        }
        // Requests the next frame, which keeps the stream moving while draw keeps reaching this
        // call.
        invalidateSelf()
    }

    /**
     * Bitmaps arrive in whatever order the loads finish. LinkedHashMap keeps that arrival order,
     * and the random index picks depend on it. Each arrival retries the start.
     */
    private fun loadIcons() {
        largeIconsToLoad.forEach { asset ->
            SupercellId.sharedServices.localAssets.getBitmap(asset).successUi {
                largeIcons[asset] = it
                internalStartAnimations()
            }
        }
        smallIconsToLoad.forEach { asset ->
            SupercellId.sharedServices.localAssets.getBitmap(asset).successUi {
                smallIcons[asset] = it
                internalStartAnimations()
            }
        }
        SupercellId.sharedServices.localAssets.getBitmap(largeShadowToLoad).successUi {
            largeShadow = it
            internalStartAnimations()
        }
        SupercellId.sharedServices.localAssets.getBitmap(smallShadowToLoad).successUi {
            smallShadow = it
            internalStartAnimations()
        }
    }

    private fun updateLaneSizes() {
        // Lanes are measured across the 45-degree rotated axis. Example with width = height = 400
        // and 1 px per dp: l ≈ 565.7 and dp = 0, so c ≈ 565.7. Then topLaneTop ≈ 7.1,
        // topLaneBottom ≈ 272.2, bottomLaneTop ≈ 293.4, bottomLaneBottom ≈ 558.6 and laneHeight ≈
        // 265.1.
        val width: Float = maxSize.width().toFloat()
        val height: Float = maxSize.height().toFloat()

        // Length of background diagonal
        val l = sqrt(width * width + height * height)
        // Scale for offsets measured along the 45deg rotated axis
        val ds = 1 / sqrt2
        // Angle between the diagonal and the 45deg rotated axis
        val dp = atan(height / width) - (PI / 4).toFloat()
        // Projection of the diagonal onto the rotated axis
        val c = l * cos(dp)
        // Define lanes for top and bottom
        topLaneTop = 10.dp * ds
        topLaneBottom = c / 2 - 15.dp * ds
        // Split center
        bottomLaneTop = c / 2 + 15.dp * ds
        bottomLaneBottom = c - 10.dp * ds
        // Height available for icons in each lane
        laneHeight = c / 2 - 25.dp * ds

        internalStartAnimations()
    }

    /**
     * Transparency is controlled through whiteAlpha, imageAlpha and iconRainAlpha instead, so the
     * framework alpha and color filter are ignored.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.OPAQUE

    override fun draw(canvas: Canvas) {
        // When the white overlay is fully opaque it covers the gradient and the icons, so both are
        // skipped. internalUpdate then stops being called, and the next update counts the whole
        // gap as one time step.
        if (whiteAlpha < 255) {
            canvas.drawPath(clipPath, gradientPaint)

            // If there's a chance for rain to be shown
            if (iconRainAlpha > 0) {
                canvas.save()
                canvas.clipPath(clipPath)
                // Rotates about the canvas origin. In this frame x runs along the direction of
                // travel and y runs across the lanes, and the screen's left edge lies at x = -y.
                canvas.rotate(-45.0f)
                animatedIcons.forEach {
                    canvas.drawBitmap(
                        it.iconBitmap(),
                        null,
                        it.iconRect(canvas, outRectF),
                        iconRainPaint
                    )
                }
                // Shadows are drawn in a second pass, so every shadow lands on top of every icon.
                animatedIcons.forEach {
                    canvas.drawBitmap(
                        it.shadowBitmap(),
                        null,
                        it.shadowRect(canvas, outRectF),
                        iconRainPaint
                    )
                }
                canvas.restore()
                // Runs after drawing, so each frame shows the positions reached during the
                // previous frame's update.
                internalUpdate()
            }
        }
        if (whiteAlpha > 0)
            canvas.drawPath(clipPath, whitePaint)
        imageBitmap?.let { bitmap ->
            if (imageAlpha > 0) {
                canvas.save()
                canvas.clipPath(clipPath)
                // Translating before scaling keeps imageTranslateX/Y in unscaled bounds pixels, as
                // updateImageBitmap computes them.
                canvas.translate(imageTranslateX, imageTranslateY)
                canvas.scale(imageScale, imageScale)
                canvas.drawBitmap(bitmap, 0f, 0f, imagePaint)
                canvas.restore()
            }
        }
    }

    override fun onBoundsChange(bounds: Rect?) {
        if (bounds == null) {
            return
        }
        val gradientHeight = bounds.height().toFloat()
        // The gradient is centered on the bottom-left corner, with a radius of 1.25 ×
        // smallerWidth; 1080 gives 1350 px.
        gradientPaint.shader = RadialGradient(
            0.0f,
            gradientHeight,
            1.25f * smallerWidth,
            colors,
            stops,
            Shader.TileMode.CLAMP
        )
        updateClipPath(bounds)

        widthReceived = true
        // On the first bounds laneHeight may still be 0, so this attempt can fail; updateLaneSizes
        // tries again once the lanes exist.
        internalStartAnimations()
        updateLaneSizes()
        updateImageBitmap(bounds)
    }

    fun setShowBlueGradient(showBlueGradient: Boolean, animateChange: Boolean) {
        // Showing the gradient means fading the white overlay to 0; hiding it means fading the
        // overlay to 255.
        val targetAlpha = if (showBlueGradient) 0 else 255
        if (showBlueGradient != shouldDraw) {
            shouldDraw = showBlueGradient
            whiteAlphaAnimator?.cancel()
            whiteAlphaAnimator = null
            if (animateChange) {
                val whiteAnimator = ValueAnimator.ofInt(whiteAlpha, targetAlpha)
                whiteAnimator.addUpdateListener { whiteAlpha = whiteAnimator.animatedValue as Int }
                // The animator may be built off the UI thread, so it is started on the UI thread.
                mainActivity.runOnUiThread { whiteAnimator.start() }
                whiteAlphaAnimator = whiteAnimator
            } else {
                whiteAlpha = targetAlpha
            }
        } else if (!animateChange) {
            whiteAlphaAnimator?.cancel()
            whiteAlphaAnimator = null
            whiteAlpha = targetAlpha
        }
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Padding only affects where the background image is placed, not the gradient or the icon
        // stream.
        if (left != paddingLeft || top != paddingTop || right != paddingRight || bottom != paddingBottom) {
            paddingLeft = left
            paddingTop = top
            paddingRight = right
            paddingBottom = bottom
            updateImageBitmap(bounds)
        }
    }

    private fun updateImageBitmap(bounds: Rect) {
        imageBitmap?.let {
            val rectWidth = bounds.width().toFloat()
            val rectHeight = bounds.height().toFloat()
            val bitmapWidth = it.width.toFloat()
            val bitmapHeight = it.height.toFloat()
            // width - l - r + 2·max(l, r) equals width + |l - r|. The image is centered on the
            // padded area, and the larger padding is mirrored onto the other side.
            val availableWidth =
                rectWidth - paddingLeft - paddingRight + 2 * max(paddingLeft, paddingRight)
            val availableHeight =
                rectHeight - paddingTop - paddingBottom + 2 * max(paddingTop, paddingBottom)
            // Takes the larger scale so the image covers both dimensions. Example: width 400, left
            // padding 40, right 0 gives 440; a bitmap 220 wide gives scale 2. translateX = 0.5 ×
            // (400 - 440 + 40) = 0, so the image spans 0..440, centered at 220, the middle of
            // 40..400.
            imageScale = max(
                availableWidth / bitmapWidth,
                availableHeight / bitmapHeight
            )
            imageTranslateX =
                0.5f * (rectWidth - bitmapWidth * imageScale + paddingLeft - paddingRight)
            imageTranslateY =
                0.5f * (rectHeight - bitmapHeight * imageScale + paddingTop - paddingBottom)
        }
    }

    fun setBackgroundImageSrcKey(key: String?, animateChange: Boolean) {
        if (key != null) {
            // The loader holds the callback only through a weak reference to this drawable, so a
            // pending load does not keep the drawable alive.
            val weakSelf = WeakReference(this)
            val callback = object : Function2<Drawable, AssetLocation, Unit> {
                override fun invoke(drawable: Drawable, assetLocation: AssetLocation) {
                    weakSelf.get()?.let { headBackground ->
                        if (this != headBackground.imageCallback) return
                        val bitmap = (drawable as? BitmapDrawable)?.bitmap
                        if (bitmap != null) {
                            headBackground.setImageBitmap(
                                bitmap,
                                animateChange = animateChange || assetLocation == AssetLocation.EXTERNAL
                            )
                        }
                    }
                }
            }
            imageCallback = callback
            SupercellId.sharedServices.localAssets.getDrawable(key, callback)
        } else {
            // Clearing the callback makes any load still in flight be ignored when it finishes.
            imageCallback = null
            setImageBitmap(null, animateChange)
        }
    }

    private var imageCallback: Function2<Drawable, AssetLocation, Unit>? = null
    private var imageBitmap: Bitmap? = null

    private fun setImageBitmap(bitmap: Bitmap?, animateChange: Boolean) {
        // A new bitmap replaces the old one at once. With null, the old bitmap stays until the
        // fade reaches 0, so it stays visible while fading out.
        val targetAlpha = if (bitmap == null) 0 else 255
        if (bitmap != null) {
            imageBitmap = bitmap
            updateImageBitmap(bounds)
        }
        imageAlphaAnimator?.cancel()
        imageAlphaAnimator = null
        // If the alpha is already at the target, for example when swapping one visible image for
        // another, the change is instant.
        if (imageAlpha == targetAlpha) return

        if (animateChange) {
            val imageAlphaAnimator = ValueAnimator.ofInt(imageAlpha, targetAlpha)
            // A fade-in waits 175 ms before starting; a fade-out starts immediately.
            imageAlphaAnimator.startDelay = if (bitmap == null) 0L else 175L
            imageAlphaAnimator.duration = 175L
            imageAlphaAnimator.addUpdateListener {
                imageAlpha = imageAlphaAnimator.animatedValue as Int
                if (imageAlpha == 0 && bitmap == null) {
                    imageBitmap = null
                }
            }
            mainActivity.runOnUiThread { imageAlphaAnimator.start() }
            this.imageAlphaAnimator = imageAlphaAnimator
        } else {
            imageAlpha = targetAlpha
        }
    }

    // region IconRain

    private fun randomLaneYPositionForImage(image: Bitmap, forceLarge: Boolean): Float {
        // Picks the icon's center within the lane so the whole scaled icon fits. Example:
        // laneHeight 100 and scaled height 40 give a center in [20, 80). If the icon is as tall as
        // the lane or taller, it is centered at 50.
        val scale = if (forceLarge) largeImageScale else smallImageScale
        val halfHeight = 0.5f * image.height * scale
        val laneMinSpace = laneHeight - halfHeight
        val position = if (halfHeight < laneMinSpace) {
            halfHeight + (laneMinSpace - halfHeight) * Random.nextFloat()
        } else {
            laneHeight * 0.5f
        }
        return position
    }

    private fun sendFirstIcons() {
        // The first large icon starts halfway along its path in the bottom lane and uses the
        // configured game's icon when that name is among the loaded icons. The first small icon
        // starts 30% along in the top lane.
        sendLargeIcon(false, 0.5f, "AppIcon_${SupercellId.sharedServices.configuration.game}.png")
        sendSmallIcon(true, 0.3f)
    }

    private fun sendIcon(top: Boolean) {
        val smallItemCount = animatedIcons.count { it.isSmall }
        // A large icon is sent whenever no small icon is on screen; otherwise there is a 1-in-3
        // chance of a large one.
        if (smallItemCount < 1 || Random.nextInt(3) == 0) {
            sendLargeIcon(top)
        } else {
            sendSmallIcon(top)
        }
    }

    private fun sendLargeIcon(top: Boolean, progressDiff: Float = 0.0f, largeIconName: String? = null) {
        // A named pick does not update lastLargeItemIndex.
        var largeIcon: Bitmap? = largeIconName?.let{ largeIcons[largeIconName] }
        if(largeIcon == null){
            var index = lastLargeItemIndex
            val largeCount = largeIcons.size
            var retry = 100
            // Re-rolls up to 100 times to avoid repeating the last icon. With a single icon the
            // loop runs out and reuses index 0. canStartAnimating guarantees the map is not empty,
            // which nextInt requires.
            while (index == lastLargeItemIndex && retry > 0) {
                index = Random.nextInt(largeCount)
                retry--
            }
            lastLargeItemIndex = index
            largeIcon = largeIcons.values.toList()[index]
        }
        sendIcon(largeIcon, true, top, progressDiff)
    }
    private fun sendSmallIcon(top: Boolean, progressDiff: Float = 0.0f) {
        // Same no-repeat re-rolling as for large icons.
        var index = lastSmallItemIndex
        val smallCount = smallIcons.size
        var retry = 100
        while (index == lastSmallItemIndex && retry > 0) {
            index = Random.nextInt(smallCount)
            retry--
        }
        lastSmallItemIndex = index
        sendIcon(smallIcons.values.toList()[index], false, top, progressDiff)
    }

    private fun sendIcon(
        randomImage: Bitmap,
        isLarge: Boolean,
        top: Boolean,
        progressDiff: Float
    ) {
        // The non-null assertions rely on canStartAnimating having confirmed that both shadows are
        // loaded.
        val shadow = if (isLarge) largeShadow!! else smallShadow!!
        val iconScale = if (isLarge) largeImageScale else smallImageScale
        val maxExtraSizeForShadow = max(randomImage.width, shadow.width) * iconScale
        val maxExtraHeightForShadow = max(randomImage.height, shadow.height) * iconScale
        val y =
            randomLaneYPositionForImage(randomImage, isLarge) + if (top) topLaneTop else bottomLaneTop
        // The path crosses the maxSize width along the rotated axis, plus margins for the icon and
        // its shadow. Example: width 400 and margins of 50 give (450 × 1.414) + 50 ≈ 686.
        val f = (maxSize.width() + maxExtraSizeForShadow) * sqrt2 + maxExtraHeightForShadow
        // Starting at -y puts the icon on the screen's left edge in the rotated frame; the extra
        // half margin moves it fully off screen.
        val startPosition = -y - (maxExtraSizeForShadow + maxExtraHeightForShadow) * 0.5f
        val endPosition = startPosition + f

        val durationBase: Float
        val durationRandom: Float
        if (isLarge) {
            durationBase = 15f
            durationRandom = Random.nextFloat() * 1.5f
        } else {
            durationBase = 8f
            durationRandom = Random.nextFloat()
        }
        // Large icons take (15 + [0, 1.5)) × 2 s, 30–33 s; small icons take 16–18 s.
        val duration = ((durationBase + durationRandom) * timeMultiplier * 1000).toLong()
        // The next icon in this lane is due after 60% (large) or 40% (small) of the duration,
        // minus any head start. The first large icon waits 0.1 × about 30 s ≈ 3 s. The floor of 1
        // ms keeps the countdown positive so the lane keeps spawning.
        val reservedTime = max(
            1.0f,
            duration * ((if (isLarge) 0.6f else 0.4f) - progressDiff)
        ).toLong()
        if (top) {
            topLaneReservedTime = reservedTime
        } else {
            bottomLaneReservedTime = reservedTime
        }
        // 50 dp for large icons and 30 dp for small ones, multiplied by the current scale.
        val size = ((if (isLarge) 50.dp else 30.dp) * iconScale).toFloat()
        animatedIcons = animatedIcons + AnimatedIcon(
            randomImage,
            isLarge,
            shadow,
            size,
            iconScale,
            startPosition,
            endPosition,
            y,
            duration,
            progressDiff
        )
    }

    /**
     * Fades the stream to alpha 77 or to 0 over ValueAnimator's default duration. Reaching 0
     * clears the moving icons through the iconRainAlpha setter.
     */
    private fun setAnimationPlaying(showIconRain: Boolean) {
        if (showIconRain != animationPlaying) {
            animationPlaying = showIconRain
            val iconRainTargetAlpha = if (showIconRain) 77 else 0
            iconRainAlphaAnimator?.cancel()
            iconRainAlphaAnimator = null
            val iconRainAlphaAnimator = ValueAnimator.ofInt(iconRainAlpha, iconRainTargetAlpha)
            iconRainAlphaAnimator.addUpdateListener {
                iconRainAlpha = iconRainAlphaAnimator.animatedValue as Int
            }
            mainActivity.runOnUiThread { iconRainAlphaAnimator.start() }
            this.iconRainAlphaAnimator = iconRainAlphaAnimator
        }
    }

    // endregion

    private val outRectF = RectF()
    /**
     * The 8 radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
     * Filling the first four rounds only the top corners.
     */
    private fun updateClipPath(bounds: Rect) {
        clipPath.reset()
        if (cornerRadius > 0.0f) {
            clipPath.addRoundRect(RectF(bounds), FloatArray(8) {
                if (it < 4)
                    cornerRadius
                else
                    0.0f
            }, Path.Direction.CW)
        } else {
            clipPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }

    /**
     * The icon and image paints start at alpha 0, so nothing shows until a fade raises them.
     */
    init {
        val resources = mainActivity.resources
        whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(mainActivity, R.color.white)
        }
        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
        }
        iconRainPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            alpha = 0
            isDither = true
        }
        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            alpha = 0
            isDither = true
        }

        clipPath = Path()

        // This is the base for the gradient radius: the panel width on tablets, otherwise the
        // shorter display side.
        smallerWidth =
            if (mainActivity.resources.isSortOfATablet) {
                resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            } else {
                val displayMetrics = DisplayMetrics()
                (mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                    displayMetrics
                )
                min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            }

        // Runs last so the paints and clip path exist before any load callback can reach
        // internalStartAnimations.
        loadIcons()
    }
}
