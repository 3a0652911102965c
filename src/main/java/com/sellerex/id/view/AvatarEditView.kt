/*
 * Shows an avatar image inside a circular mask over a two-colour gradient, and can slide a new
 * image or background in from either side. setAvatar cuts a portrait out of an atlas that loads
 * asynchronously in init; setAvatarBitmap and setCustomImageUrl show any bitmap;
 * setBackgroundGradient builds the gradient. Each setter that animates first moves the current
 * image or background into the exiting slot, records a direction and starts an ObjectAnimator that
 * drives imagePosition or bgPosition from -width to 0. onDraw reads those positions to lay out
 * both layers, then erases everything outside the circle. The animators are built in
 * onSizeChanged, so animated calls made before the view has a size show the new content without
 * sliding.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log

import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat

import com.sellerex.id.SupercellId
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.dp
import com.sellerex.id.util.successUi
import com.sellerex.id.util.RemoteConfigurationKey

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

/**
 * Kept from shrinking because the animators look up the imagePosition and bgPosition setters by
 * name through reflection.
 */
@Keep
class AvatarEditView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var currentBackground: GradientDrawable? = null
    private var exitingBackground: GradientDrawable? = null

    private var atlas: Drawable? = null
    private var avatarName: String = ""
    private var currentImage: Bitmap? = null
    private var exitingImage: Bitmap? = null

    /**
     * Scratch rectangles that every onDraw resets from the canvas clip, so values from an earlier
     * frame never carry over.
     */
    private val canvasBounds = Rect()
    private val currentImageBounds = Rect()
    private val exitingImageBounds = Rect()
    private val enteringBgBounds = Rect()

    /**
     * Direction of the running slide, or NONE; the animators' end and cancel listeners set these
     * back to NONE.
     */
    private var imageAnimationState = Animation.NONE
    private var bgAnimationState = Animation.NONE
    /**
     * Public with default accessors so ObjectAnimator can call setImagePosition and setBgPosition
     * by property name; during a slide each runs from -width to 0.
     */
    var imagePosition = 0F
    var bgPosition = 0F

    /**
     * maskPaint clears pixels with PorterDuff CLEAR, and maskPath, rebuilt in onSizeChanged,
     * covers the area outside the circle.
     */
    private var maskPaint: Paint
    private var maskPath: Path

    private var animateImage: ObjectAnimator? = null
    private var animateBg: ObjectAnimator? = null

    companion object {
        const val ANIMATION_DURATION = 200L
        const val INTRINSIC_POINT_SIZE = 160
    }

    enum class Animation {
        NONE,
        FROM_LEFT,
        FROM_RIGHT
    }

    init {
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        maskPath = Path()

        // The atlas arrives through a callback; an avatar name requested before then is stored and
        // replayed by setAtlas.
        SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { drawable, _ ->
            setAtlas(drawable)
        }

        // A software layer gives the view its own bitmap, so the CLEAR paint in onDraw erases
        // pixels within this view's layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun setAtlas(atlas: Drawable) {
        this.atlas = atlas

        // Replays only when a name was set; setAvatarBitmap empties the name so an atlas that
        // arrives late does not replace a custom bitmap.
        if (avatarName.isNotEmpty()) {
            setAvatar(avatarName)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return

        super.onDraw(canvas)

        canvas.getClipBounds(canvasBounds)
        canvas.getClipBounds(currentImageBounds)
        canvas.getClipBounds(exitingImageBounds)
        canvas.getClipBounds(enteringBgBounds)

        // While a slide runs, the old background fills the view and the new one is drawn on top as
        // an oval offset by bgPosition. FROM_LEFT puts its left edge at bgPosition and FROM_RIGHT
        // at -bgPosition, so with width 200 and bgPosition -50 the oval spans -50..150 or 50..250.
        val newBg = currentBackground
        if (newBg != null) {
            if (bgAnimationState != Animation.NONE && bgPosition != 0F && exitingBackground != null) {
                if (bgAnimationState == Animation.FROM_LEFT) {
                    enteringBgBounds.left = bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                } else {
                    enteringBgBounds.left = -bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                }
                exitingBackground?.apply {
                    bounds = canvasBounds
                    draw(canvas)
                }
                newBg.apply {
                    bounds = enteringBgBounds
                    shape = GradientDrawable.OVAL
                    draw(canvas)
                }
                Log.d("#ENTER", "bounds ${enteringBgBounds.left}")
            } else {
                newBg.bounds = canvasBounds
                newBg.draw(canvas)
            }
        }

        val newImage = currentImage
        if (newImage != null) {
            val oldImage = exitingImage
            // Both bitmaps sit side by side and shift together. With width 200 and imagePosition
            // -150, FROM_LEFT puts the new image at -150..50 and the old one at 50..250, while
            // FROM_RIGHT puts the new one at 150..350 and the old one at -50..150. Once
            // imagePosition reaches 0, the plain branch draws the new image alone at full size.
            if (imageAnimationState != Animation.NONE && imagePosition != 0F && oldImage != null) {
                if (imageAnimationState == Animation.FROM_LEFT) {
                    currentImageBounds.left = imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + width
                    exitingImageBounds.left = currentImageBounds.right
                    exitingImageBounds.right = exitingImageBounds.left + width
                } else {
                    currentImageBounds.left = -imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + width
                    exitingImageBounds.right = currentImageBounds.left
                    exitingImageBounds.left = exitingImageBounds.right - width
                }
                canvas.drawBitmap(newImage, null, currentImageBounds, null)
                canvas.drawBitmap(oldImage, null, exitingImageBounds, null)
            } else {
                canvas.drawBitmap(newImage, null, canvasBounds, null)
            }
        }

        // draw a circular mask
        maskPath.moveTo(0f, 0f)
        // Fills the part of maskPath outside the circle with the CLEAR paint, so only the circular
        // avatar stays visible.
        canvas.drawPath(maskPath, maskPaint)
    }

    /**
     * Width is taken as given under EXACTLY, clamped to 1..INTRINSIC_POINT_SIZE.dp under AT_MOST,
     * and set to INTRINSIC_POINT_SIZE.dp when unconstrained; height is worked out the same way.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        val heightSize = MeasureSpec.getSize(heightMeasureSpec).toFloat()

        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> widthSize
                .coerceAtLeast(1F)
                .coerceAtMost(INTRINSIC_POINT_SIZE.dp)
            MeasureSpec.UNSPECIFIED -> INTRINSIC_POINT_SIZE.dp
            else -> INTRINSIC_POINT_SIZE.dp
        }

        var height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> heightSize
                .coerceAtLeast(1F)
                .coerceAtMost(INTRINSIC_POINT_SIZE.dp)
            MeasureSpec.UNSPECIFIED -> INTRINSIC_POINT_SIZE.dp
            else -> INTRINSIC_POINT_SIZE.dp
        }

        // A bounded width wins: an EXACTLY width of 120 makes the height 120, whatever the height
        // spec says.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // Square size
            height = width
        }

        // Both dimensions use height, so the view is always square; with an UNSPECIFIED width, the
        // height spec alone sets the size.
        setMeasuredDimension(height.roundToInt(), height.roundToInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A fresh path is built on each size change so shapes from the previous size are not kept.
        maskPath = Path().also {
            it.fillType = Path.FillType.EVEN_ODD
        }

        val circleCenterX = w / 2F
        val circleCenterY = h / 2F
        // The radius is the larger half-side, so in a non-square view the circle reaches the
        // longer edges.
        val circleRadius = circleCenterX.coerceAtLeast(circleCenterY)

        // Under EVEN_ODD, points inside both the rectangle and the circle are covered twice and
        // stay unfilled, so the filled region is the part of the rectangle outside the circle. The
        // rectangle spans -w..2w horizontally.
        maskPath.addRect(-w.toFloat(), 0F, w * 2F, h.toFloat(), Path.Direction.CCW)
        maskPath.addCircle(circleCenterX, circleCenterY, circleRadius, Path.Direction.CCW)

        // Rebuilt for every size because the start value -w depends on the width; each frame
        // invalidates so onDraw picks up the new position.
        animateImage =
            ObjectAnimator.ofFloat(this, "imagePosition", -w.toFloat(), 0f).apply {
                interpolator = PathInterpolatorCompat.create(0.5f, 0f, 0.65f, 1f)
                duration = ANIMATION_DURATION
                addUpdateListener { invalidate() }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationCancel(animation: Animator?) {
                        imageAnimationState = Animation.NONE
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        imageAnimationState = Animation.NONE
                    }
                })
            }

        animateBg =
            ObjectAnimator.ofFloat(this, "bgPosition", -w.toFloat(), 0f).apply {
                interpolator = PathInterpolatorCompat.create(0.5f, 0f, 0.65f, 1f)
                duration = ANIMATION_DURATION
                addUpdateListener { invalidate() }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationCancel(animation: Animator?) {
                        bgAnimationState = Animation.NONE
                        // The entering oval turns back into a rectangle once the slide stops, so
                        // the resting background fills the whole view.
                        currentBackground?.shape = GradientDrawable.RECTANGLE
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        bgAnimationState = Animation.NONE
                        currentBackground?.shape = GradientDrawable.RECTANGLE
                    }
                })
            }
    }

    /**
     * Stores the name first so it can be replayed once the atlas loads; without an atlas, nothing
     * else happens. The name is looked up in the NAMES remote list, giving -1 when the list or the
     * name is missing.
     */
    fun setAvatar(avatarName: String, animate: Animation = Animation.NONE) {
        this.avatarName = avatarName
        atlas?.let { atl ->

            val names =
                SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)
            val index = names?.indexOf(avatarName) ?: -1

            // The old bitmap must be captured in exitingImage before currentImage is replaced
            // below; otherwise the slide would show the new image on both sides.
            if (animate != Animation.NONE) {
                exitingImage = currentImage
                imageAnimationState = animate
                animateImage?.start()
            }

            currentImage = DrawableUtil.getBitmapFromAtlas(atl, index, 10, 90, 90)
            invalidate()
        }
    }

    /**
     * Clearing avatarName stops a later atlas load from overwriting this bitmap through setAtlas.
     */
    fun setAvatarBitmap(bitmap: Bitmap) {
        avatarName = ""
        currentImage = bitmap
        // so we can hide the background
        currentBackground = null
        invalidate()
    }

    fun setBackgroundGradient(
        color1: Int,
        color2: Int,
        animate: Animation = Animation.NONE
    ) {
        // The previous gradient becomes the full-size backdrop during the slide; when there is no
        // previous gradient, onDraw skips the slide and draws the new one at full size.
        if (animate != Animation.NONE) {
            exitingBackground = currentBackground
            bgAnimationState = animate
            animateBg?.start()
        }

        currentBackground =
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(color1, color2)
            )
        invalidate()
    }

    fun setCustomImageUrl(imageUrl: String) {
        // Only a weak reference is captured, so a pending download does not keep the view alive;
        // if the view has been collected, the bitmap is dropped.
        val weakThis = WeakReference(this)
        NetworkUtil.getBitmap(imageUrl).successUi {
            weakThis.get()?.setAvatarBitmap(it) ?: return@successUi
        }
    }
}
