/*
 * Plays a video over the screen in a translucent GL surface and animates two elements during
 * playback. The video grows from the on-screen id logo rectangle until it covers the surface.
 * After the video ends, a game icon spins and moves toward the game logo rectangle. The owner sets
 * the two screen rectangles; they are normalized to fractions of this view and passed to
 * VideoRender, whose updateScale recomputes the start and end transforms that each GL frame
 * interpolates. Timing comes from the video's playback position. Callers await videoReady and
 * animationComplete, and must call onVideoComplete when playback ends, or the exit phase never
 * starts.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.opengl.Matrix.multiplyMM
import android.opengl.Matrix.perspectiveM
import android.opengl.Matrix.scaleM
import android.opengl.Matrix.setIdentityM
import android.opengl.Matrix.setRotateM
import android.opengl.Matrix.translateM
import android.util.Log
import android.view.Surface

import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.bezierEaseInOutStrong
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.task

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.atan
import kotlin.math.tan

import kotlinx.coroutines.CompletableDeferred

/**
 * The renderer is built with the asset name "AppIcon_" + game + ".png", so game "abc" loads
 * "AppIcon_abc.png". The media player is handed to the renderer, which gives it a surface and
 * starts it once it is prepared.
 */
class NewGameAnimationView
@JvmOverloads
constructor(
        context: Context,
        mediaPlayer: MediaPlayer,
        game: String)
    : GLSurfaceView(context)
{
    private val renderer = VideoRender(mediaPlayer, "AppIcon_$game.png")
    // Completes when the first video frame is latched into the texture. setVideoReady only ever
    // switches from false to true, so this fires once.
    val videoReady = CompletableDeferred<Unit>()
    // Completes normally when the exit progress reaches 1. It completes exceptionally with the
    // first error raised during surface creation or drawing; later errors are ignored by the
    // already completed deferred.
    val animationComplete = CompletableDeferred<Unit>()

    // Recomputes only on change. Before layout, width and height are 0, so updateIdLogoRect does
    // nothing; onSizeChanged repeats the conversion once a size is known.
    var idLogoFrameOnScreen = Rect()
        set(value) {
            if (field != value) {
                field = value
                updateIdLogoRect(width, height)
            }
        }

    // Same contract as idLogoFrameOnScreen, feeding renderer.gameLogoRect instead.
    var gameLogoFrameOnScreen = Rect()
        set(value) {
            if (field != value) {
                field = value
                updateGameLogoRect(width, height)
            }
        }

    init {
        // A zero or negative dimension falls back to aspect 1.0, which avoids dividing by zero in
        // updateScale. The renderer setter reruns updateScale on the player's callback thread.
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
            Log.d(TAG, "video size changed ${width}x${height}")
            renderer.videoAspect = if (width > 0 && height > 0) width.toFloat() / height.toFloat() else 1.0f
        }
        // The renderer callbacks below run on the GL thread. Each one only completes a deferred,
        // so awaiting code resumes on its own dispatcher.
        renderer.idLogo.onVideoReady = {
            Log.d(TAG, "video ready")
            videoReady.complete(Unit)
        }
        renderer.onAnimationComplete = {
            Log.d(TAG, "animation complete")
            animationComplete.complete(Unit)
        }
        renderer.onError = {
            Log.e(TAG, "error: ${it.message}", it)
            animationComplete.completeExceptionally(it)
        }

        // The EGL client version and config chooser must be set before setRenderer. An 8-bit alpha
        // channel with no depth or stencil lets the cleared, partly transparent colour show the
        // views beneath. setZOrderOnTop puts the surface above the window.
        setEGLContextClientVersion(2)
        setZOrderOnTop(true)
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        holder.setFormat(PixelFormat.RGBA_8888)
        setRenderer(renderer)
        // A clickable view consumes touch events, so taps during the animation do not reach views
        // underneath.
        isClickable = true
    }

    // Converts the screen-space game logo rectangle into fractions of this view, with the origin
    // at the top-left. Example: view frame at (0,100), size 1080x1920, logo rect left 540, top
    // 1060, size 108x96 gives x0=540, y0=960, x1=648, y1=1056, and RectF(0.5, 0.5, 0.6, 0.55).
    private fun updateGameLogoRect(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            val renderViewFrame = this.frameOnScreen
            val rect = gameLogoFrameOnScreen

            val x0 = rect.left - renderViewFrame.left
            val y0 = rect.top - renderViewFrame.top
            val x1 = x0 + rect.width()
            val y1 = y0 + rect.height()

            val logoRect = RectF(x0 / width.toFloat(), y0 / height.toFloat(), x1 / width.toFloat(), y1 / height.toFloat())
            Log.d(TAG, "updateGameLogoRect ${width}x${height} " +
                    "game logo $gameLogoFrameOnScreen -> $logoRect")
            renderer.gameLogoRect = logoRect
        }
    }

    // Same conversion as updateGameLogoRect for the id logo. It is skipped while the view has no
    // size.
    private fun updateIdLogoRect(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            val renderViewFrame = this.frameOnScreen
            val rect = idLogoFrameOnScreen

            val x0 = rect.left - renderViewFrame.left
            val y0 = rect.top - renderViewFrame.top
            val x1 = x0 + rect.width()
            val y1 = y0 + rect.height()

            val logoRect = RectF(x0 / width.toFloat(), y0 / height.toFloat(), x1 / width.toFloat(), y1 / height.toFloat())
            Log.d(TAG, "updateIdLogoRect ${width}x${height} " +
                    "id logo $idLogoFrameOnScreen -> $logoRect")
            renderer.idLogoRect = logoRect
        }
    }

    // Both rectangles depend on the view size, so they are rebuilt whenever it changes.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateIdLogoRect(w, h)
        updateGameLogoRect(w, h)
    }

    // Must be called when playback finishes. Until then, the renderer's videoEndPosition stays at
    // Float.MAX_VALUE and the exit phase cannot start.
    fun onVideoComplete() {
        renderer.onVideoComplete()
    }

    // Runs on the GL thread. It also receives property writes from the UI thread and from media
    // player callbacks. Those writes go through @Volatile fields and synchronized methods on the
    // drawables.
    private class VideoRender(mediaPlayer: MediaPlayer, image: String) : GLSurfaceView.Renderer {
        @Volatile
        var videoAspect = 1.0f
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        /**
         * Called from onSurfaceChanged. A repeated aspect skips the recomputation.
         */
        private fun setSurfaceAspect(aspect: Float) {
            if (surfaceAspect != aspect) {
                surfaceAspect = aspect
                updateScale()
            }
        }

        /**
         * Stops video drawing and frame handling through videoComplete. It then records the
         * extrapolated position at that moment. The exit progress in onDrawFrame is measured in
         * milliseconds from this value.
         */
        fun onVideoComplete() {
            idLogo.videoComplete = true
            videoEndPosition = idLogo.getVideoPosition()
            Log.d(TAG, "onVideoComplete video ended position ${videoEndPosition}")
        }

        @Volatile
        var gameLogoRect = RectF()
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        @Volatile
        var idLogoRect = RectF()
            set(value) {
                if (field != value) {
                    field = value
                    updateScale()
                }
            }

        /**
         * Float.MAX_VALUE keeps idPos > videoEndPosition false, holding the exit progress at 0
         * until onVideoComplete.
         */
        private var videoEndPosition = Float.MAX_VALUE

        var onAnimationComplete: (()->Unit)? = null

        /**
         * onDrawFrame calls this with true on every frame after the exit ends. The change check
         * makes the callback fire only on the first of those frames.
         */
        private fun setAnimationFinished(finished: Boolean) {
            if (animationFinished != finished) {
                animationFinished = finished
                onAnimationComplete?.invoke()
            }
        }

        private var animationFinished = false

        var onError: ((Exception)->Unit)? = null

        @Volatile
        private var surfaceAspect = 1.0f

        /**
         * A full-surface quad as a triangle strip. Each vertex has five floats: x, y, z in clip
         * space from -1 to 1, then texture u, v. The render methods read positions at float offset
         * 0 and texture coordinates at offset 3, with a stride of five floats.
         */
        private val vertices = floatArrayOf(
                -1f, -1f, 0f, 0f, 0f,
                +1f, -1f, 0f, 1f, 0f,
                -1f, +1f, 0f, 0f, 1f,
                +1f, +1f, 0f, 1f, 1f)

        private val gameLogo = GameLogo(image)
        /**
         * Not private because the view assigns idLogo.onVideoReady.
         */
        val idLogo = IdLogoVideo(mediaPlayer)

        class IdLogoVideo(val mediaPlayer: MediaPlayer) : SurfaceTexture.OnFrameAvailableListener {

            var onVideoReady: (()->Unit)? = null

            private fun setVideoReady(ready: Boolean) {
                if (videoReady != ready) {
                    videoReady = ready
                    onVideoReady?.invoke()
                }
            }

            /* Textures */
            private var videoTextureID = 0
            private var videoProgram = 0

            // Set by onFrameAvailable and cleared by updateImageTex on the GL thread once the
            // frame is latched.
            private var updateSurface = false
            private var videoReady = false
            private var surfaceTexture: SurfaceTexture? = null

            // Written from the UI thread by onVideoComplete. Once true, frames are ignored and
            // render draws nothing.
            @Volatile
            var videoComplete = false

            /* Buffers */
            // Keep track of the surface texture transform matrix
            // New video frames set updateSurface to true
            private val videoSTMatrix = FloatArray(16)
            private val mvpMatrix = FloatArray(16)
            private val scaleMatrix = FloatArray(16)
            private val translateMatrix = FloatArray(16)

            // The identity start value keeps the texture transform defined even before the first
            // updateImageTex supplies the real matrix.
            init {
                Matrix.setIdentityM(videoSTMatrix, 0)
            }

            /* Program variables */
            private var videoaPositionHandle: Int = 0
            private var videoaTextureHandle: Int = 0
            private var videouMVPMatrixHandle: Int = 0
            private var videouSTMatrixHandle: Int = 0

            // Positions pass through the MVP matrix. Texture coordinates pass through the
            // SurfaceTexture transform so the external image is sampled the right way up.
            private val videoVertexShader = "" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                    "}\n"
            // Alpha is derived from colour as min(1, 1 - b + r), then blue is replaced with red.
            // Examples: pure blue gives alpha 0, white or black gives alpha 1, and r=0.2, b=0.8
            // gives alpha 0.4.
            private val videoFragmentShader = "" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "  vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                    "  c.a = min(1.0, 1.0 - c.b + c.r);\n" + // rgb -> a
                    "  c.b = c.r;\n" +
                    "  gl_FragColor = c;\n" +
                    "}\n"

            // Last player position in milliseconds, or -1 before any frame. Paired with the
            // System.nanoTime reading taken when it was stored.
            private var currentPosition = -1
            private var systemNanoTimeAtCurrentPosition: Long = 0

            // Extrapolates the playback clock in milliseconds: the stored position plus the
            // elapsed nanoseconds times 1e-6. Example: position 1000 and 5,000,000 ns elapsed give
            // 1005.0. Returns 0 before the first frame.
            @Synchronized fun getVideoPosition(): Float {
                return if (currentPosition >= 0) currentPosition + 1e-6f * (System.nanoTime() - systemNanoTimeAtCurrentPosition) else 0.0f
            }

            // Only a larger player position replaces the stored one. A repeated or smaller value
            // keeps the older anchor, and the extrapolated clock keeps advancing from it. Errors
            // reading the position are logged, and the frame is still flagged.
            @Synchronized override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
                if (videoComplete) {
                    return
                }
                updateSurface = true
                try {
                    val currentPosition = mediaPlayer.currentPosition
                    if (currentPosition > this.currentPosition) {
                        this.currentPosition = currentPosition
                        this.systemNanoTimeAtCurrentPosition = System.nanoTime()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "failed to get current position", e)
                }
            }

            // Must run on the GL thread with the context current, because updateTexImage writes
            // into the bound external texture. The first latch marks the video ready and fires
            // onVideoReady.
            @Synchronized fun updateImageTex() {
                if (updateSurface) {
                    surfaceTexture?.updateTexImage()
                    surfaceTexture?.getTransformMatrix(videoSTMatrix)
                    updateSurface = false
                    setVideoReady(true)
                }
            }

            // Called from onSurfaceCreated on the GL thread. Each failure throws, and the renderer
            // passes the exception to onError. Afterwards it configures the external texture,
            // routes the player's output into a SurfaceTexture on that texture, and starts
            // asynchronous preparation.
            fun create(idLogoTextureID: Int) {
                videoProgram = createProgram(videoVertexShader, videoFragmentShader)
                if (videoProgram == 0) {
                    throw RuntimeException("Could not create videoProgram")
                }
                videoaPositionHandle = GLES20.glGetAttribLocation(videoProgram, "aPosition")
                checkGlError("glGetAttribLocation aPosition")
                if (videoaPositionHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aPosition")
                }
                videoaTextureHandle = GLES20.glGetAttribLocation(videoProgram, "aTextureCoord")
                checkGlError("glGetAttribLocation aTextureCoord")
                if (videoaTextureHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aTextureCoord")
                }

                videouMVPMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "uMVPMatrix")
                checkGlError("glGetUniformLocation uMVPMatrix")
                if (videouMVPMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uMVPMatrix")
                }
                videouSTMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "uSTMatrix")
                checkGlError("glGetUniformLocation uSTMatrix")
                if (videouSTMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uSTMatrix")
                }

                videoTextureID = idLogoTextureID
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureID)
                checkGlError("glBindTexture videoTextureID")

                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())

                // Listen for new frames coming down from the video decoder
                val texture = SurfaceTexture(videoTextureID)
                surfaceTexture = texture
                texture.setOnFrameAvailableListener(this)

                val surface = Surface(texture)
                mediaPlayer.setSurface(surface)
                mediaPlayer.setScreenOnWhilePlaying(true)
                // Only the local Surface wrapper is released here, after it has been handed to the
                // player.
                surface.release()

                // Clears any frame flag raised before playback, then starts the player. A start
                // failure is only logged, so no frames arrive and videoReady never completes.
                mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        synchronized(this@IdLogoVideo) {
                            updateSurface = false
                        }
                        try {
                            mediaPlayer.start()
                        } catch (e: Exception) {
                            Log.e(TAG, "media player start failed", e)
                        }
                    }
                })
                // A prepare failure is only logged. As with a failed start, no frames arrive and
                // the deferreds are not completed by this path.
                try {
                    mediaPlayer.prepareAsync()
                } catch (e: Exception) {
                    Log.e(TAG, "media player prepare failed", e)
                }
            }

            // The start values are written by updateScale. The end translation is fixed at 0, so
            // the video always ends centred.
            @Volatile
            var videoStartScaleX = 0.0f

            @Volatile
            var videoStartScaleY = 0.0f

            @Volatile
            var videoEndScaleX = 1.0f

            @Volatile
            var videoEndScaleY = 1.0f

            @Volatile
            var videoStartTranslateX = 0.0f

            @Volatile
            var videoStartTranslateY = 0.0f

            // Draws nothing before the first latched frame or after videoComplete. progress is the
            // enter progress (0 to 1) eased by bezierEaseInOutStrong. Scale runs from the start to
            // the end values and translation from the start to 0. Example: eased 0.5 with start
            // scale 0.1 and end 1 gives 0.55.
            fun render(quadVertices: FloatBuffer, progress: Float) {
                if (videoReady && !videoComplete) {
                    GLES20.glUseProgram(videoProgram)
                    checkGlError("glUseProgram")

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureID)

                    quadVertices.position(0)
                    GLES20.glVertexAttribPointer(videoaPositionHandle, 3, GLES20.GL_FLOAT, false, SIZEOF_FLOAT * 5, quadVertices)
                    checkGlError("glVertexAttribPointer maPosition")

                    GLES20.glEnableVertexAttribArray(videoaPositionHandle)
                    checkGlError("glEnableVertexAttribArray maPositionHandle")

                    quadVertices.position(3)
                    GLES20.glVertexAttribPointer(videoaTextureHandle, 3, GLES20.GL_FLOAT, false, SIZEOF_FLOAT * 5, quadVertices)
                    checkGlError("glVertexAttribPointer maTextureHandle")

                    GLES20.glEnableVertexAttribArray(videoaTextureHandle)
                    checkGlError("glEnableVertexAttribArray maTextureHandle")

                    GLES20.glEnable(GLES20.GL_BLEND)
                    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends the shader colour without
                    // multiplying it by alpha first.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                    setIdentityM(scaleMatrix, 0)

                    val t1 = bezierEaseInOutStrong.getInterpolation(progress)
                    scaleM(scaleMatrix,
                            0,
                            videoStartScaleX + (videoEndScaleX - videoStartScaleX) * t1,
                            videoStartScaleY + (videoEndScaleY - videoStartScaleY) * t1,
                            1F)

                    setIdentityM(translateMatrix, 0)

                    translateM(translateMatrix,
                            0,
                            videoStartTranslateX + (0f - videoStartTranslateX) * t1,
                            videoStartTranslateY + (0f - videoStartTranslateY) * t1,
                            0F)

                    // Translate times scale: the quad is scaled first, then moved. No projection
                    // is used, so the result is already in clip space.
                    multiplyMM(mvpMatrix, 0, translateMatrix, 0, scaleMatrix, 0)

                    GLES20.glUniformMatrix4fv(videouMVPMatrixHandle, 1, false, mvpMatrix, 0)
                    GLES20.glUniformMatrix4fv(videouSTMatrixHandle, 1, false, videoSTMatrix, 0)

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    checkGlError("glDrawArrays")
                }
            }
        }

        /**
         * Loads the game icon bitmap in the background, uploads it to a 2D texture on the GL
         * thread, then draws it under a perspective camera while spinning it about the Y axis.
         */
        class GameLogo(image: String) {
            /* Textures */
            private var gameTextureID = 0
            private var program = 0

            /**
             * Touched only on the GL thread; drawing stays off until the upload has happened.
             */
            private var bitmapLoaded = false

            /**
             * Hand-off slot between the load callback and the GL thread. updateTexImage consumes
             * it and clears it.
             */
            @Volatile
            private var bitmap = null as Bitmap?

            private var stMatrixHandle: Int = 0
            private var positionHandle: Int = 0
            private var textureHandle: Int = 0
            private var mvpMatrixHandle: Int = 0

            private val vertexShader = "" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vec2 uv = (uSTMatrix * aTextureCoord).xy;\n" +
                    "  uv.y = 1.0 - uv.y;\n" +
                    "  vTextureCoord = uv;\n" +
                    "}\n"

            private val fragmentShader = "" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n"

            private val vMatrix = FloatArray(16)
            private val pMatrix = FloatArray(16)
            private val vpMatrix = FloatArray(16)
            private val mMatrix = FloatArray(16)
            private val mvpMatrix = FloatArray(16)
            private val stMatrix = FloatArray(16)
            private val scaleMatrix = FloatArray(16)
            private val rotateMatrix = FloatArray(16)
            private val translateMatrix = FloatArray(16)

            /**
             * Fixed scale and vertical offset of the icon at exit progress 0. The horizontal start
             * is always 0.
             */
            private val startScale = 0.27708334f
            private val startTranslateY = 0.0052083335f

            /**
             * Called from onSurfaceCreated. Exceptions go to the renderer's onError.
             */
            fun create(gameLogoTextureID: Int) {
                gameTextureID = gameLogoTextureID
                program = createProgram(vertexShader, fragmentShader)
                if (program == 0) {
                    throw RuntimeException("Could not create gameProgram")
                }
                positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
                checkGlError("glGetAttribLocation aPosition")
                if (positionHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aPosition")
                }
                textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord")
                checkGlError("glGetAttribLocation aTextureCoord")
                if (textureHandle == -1) {
                    throw RuntimeException("Could not get attrib location for aTextureCoord")
                }

                mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
                checkGlError("glGetUniformLocation uMVPMatrix")
                if (mvpMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uMVPMatrix")
                }
                stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix")
                checkGlError("glGetUniformLocation uSTMatrix")
                if (stMatrixHandle == -1) {
                    throw RuntimeException("Could not get attrib location for uSTMatrix")
                }
            }

            /**
             * Written by update whenever updateScale runs, and read on the GL thread in render.
             */
            @Volatile
            private var endScaleX = 1.0f

            @Volatile
            private var endScaleY = 1.0f

            @Volatile
            private var endTranslateX = 0.0f

            @Volatile
            private var endTranslateY = 0.0f

            /**
             * The bitmap is resized to a square whose side is the largest power of two not above
             * its width. Example: width 300 gives 256x256, so a non-square source is distorted. A
             * drawable that is not a BitmapDrawable, or has no bitmap, leaves the icon unloaded
             * and never drawn.
             */
            init {
                Matrix.setIdentityM(stMatrix, 0)
                (SupercellId.sharedServices.localAssets.getDrawable(image) {
                        drawable, _ ->
                            if (drawable is BitmapDrawable) {
                                drawable.bitmap?.let {
                                    bitmap ->
                                        task {
                                            val size = Integer.highestOneBit(bitmap.width)
                                            Bitmap.createScaledBitmap(bitmap, size, size, true)
                                        }.successUiWith(this) {
                                            self, bitmap ->
                                                self.bitmap = bitmap
                                        }
                                }
                            }
                })
            }

            /**
             * Uploads the pending bitmap once: the slot is cleared first so later frames skip
             * this. The CPU copy is recycled after texImage2D, and the icon is marked loaded.
             */
            @Synchronized fun updateTexImage() {
                bitmap?.let {
                    bitmap ->
                        this@GameLogo.bitmap = null
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gameTextureID)
                        checkGlError("glBindTexture gameTextureID")

                        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE.toFloat())
                        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE.toFloat())
                        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR.toFloat())
                        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

                        bitmap.recycle()
                        bitmapLoaded = true
                }
            }

            /**
             * width and height are the surface size from updateScale. Dividing by TEXTURE_HEIGHT
             * expresses the icon's end scale and centre in the world units seen at z=0. Example:
             * rect width 0.1 and width 1080 give endScaleX 0.1*1080/1920 = 0.05625; centerX 0.75
             * gives endTranslateX 0.5*1080/1920 = 0.28125.
             */
            @Synchronized fun update(width: Float, height: Float, gameLogoRect: RectF) {
                endScaleX = gameLogoRect.width() * width / TEXTURE_HEIGHT.toFloat()
                endScaleY = gameLogoRect.height() * height / TEXTURE_HEIGHT.toFloat()
                endTranslateX = (gameLogoRect.centerX() * 2f - 1f) * width / TEXTURE_HEIGHT.toFloat()
                endTranslateY = (1f - gameLogoRect.centerY() * 2f) * height / TEXTURE_HEIGHT.toFloat()

                setIdentityM(vMatrix, 0)
                val tanHalfFov = tan(0.3455752f)
                // The camera sits at distance z = 1/tanHalfFov. With fovy derived below, the
                // visible half-height at z=0 is z*tanHalfFov*height/TEXTURE_HEIGHT =
                // height/TEXTURE_HEIGHT. That matches the units of the end values. When height
                // equals TEXTURE_HEIGHT, fovy is exactly twice the fixed half-angle.
                val z = 1f / tanHalfFov
                translateM(vMatrix, 0, 0f, 0f, -z)
                val fovy = atan(tanHalfFov * height / TEXTURE_HEIGHT.toFloat()) * 2f * 180f / Math.PI.toFloat()

                // The far plane at 2+z leaves depth for the quad's edges while it spins.
                perspectiveM(pMatrix, 0, fovy, width/height, 0.1f, 2f + z)

                multiplyMM(vpMatrix, 0, pMatrix, 0, vMatrix, 0)
            }

            /**
             * progress is the exit progress, kept below 1 because onDrawFrame stops before drawing
             * at 1. Scale and translation use the strong easing. The rotation uses bezierEaseInOut
             * for one full turn of -360 degrees. Model = T·R·S: scale, then spin, then move, then
             * the view-projection.
             */
            fun render(quadVertices: FloatBuffer, progress: Float) {
                if (bitmapLoaded) {
                    GLES20.glUseProgram(program)
                    checkGlError("glUseProgram")

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gameTextureID)

                    quadVertices.position(0)
                    GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, SIZEOF_FLOAT * 5, quadVertices)
                    checkGlError("glVertexAttribPointer maPosition")
                    GLES20.glEnableVertexAttribArray(positionHandle)
                    checkGlError("glEnableVertexAttribArray maPositionHandle")

                    quadVertices.position(3)
                    GLES20.glVertexAttribPointer(textureHandle, 3, GLES20.GL_FLOAT, false, SIZEOF_FLOAT * 5, quadVertices)
                    checkGlError("glVertexAttribPointer maTextureHandle")
                    GLES20.glEnableVertexAttribArray(textureHandle)
                    checkGlError("glEnableVertexAttribArray maTextureHandle")

                    GLES20.glEnable(GLES20.GL_BLEND)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                    setIdentityM(scaleMatrix, 0)

                    val t1 = bezierEaseInOutStrong.getInterpolation(progress)
                    scaleM(scaleMatrix,
                            0,
                            startScale + (endScaleX - startScale) * t1,
                            startScale + (endScaleY - startScale) * t1,
                            1F)

                    setRotateM(rotateMatrix, 0, -360f * bezierEaseInOut.getInterpolation(progress), 0f, 1f, 0f)

                    setIdentityM(translateMatrix, 0)

                    translateM(translateMatrix,
                            0,
                            0f + (endTranslateX - 0f) * t1,
                            startTranslateY + (endTranslateY - startTranslateY) * t1,
                            0F)

                    multiplyMM(mMatrix, 0, rotateMatrix, 0, scaleMatrix, 0)
                    multiplyMM(mMatrix, 0, translateMatrix, 0, mMatrix, 0)
                    multiplyMM(mvpMatrix, 0, vpMatrix, 0, mMatrix, 0)

                    GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)
                    GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0)

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    checkGlError("glDrawArrays")
                }
            }
        }

        /**
         * Chooses scales so the video covers the surface while keeping its aspect. The axis where
         * the surface is relatively longer is stretched. Example: surfaceAspect 0.5 and
         * videoAspect 0.5625 give xScale 1.125 and yScale 1. The else branch then gives width
         * rint(1920*0.5) = 960 and height 1920. It is called from the UI setters, the player's
         * size callback and onSurfaceChanged.
         */
        fun updateScale() {
            Log.d(TAG, "updateScale surfaceAR ${surfaceAspect} videoAR ${videoAspect}")

            val widthInVideoCoordinates: Float
            val heightInVideoCoordinates: Float
            var xScale = 1.0f
            var yScale = 1.0f

            if (surfaceAspect > videoAspect) {
                yScale = surfaceAspect / videoAspect
            } else {
                xScale = videoAspect / surfaceAspect
            }

            if (videoAspect > 1.0f) {
                widthInVideoCoordinates = Math.rint((TEXTURE_HEIGHT.toFloat() / xScale).toDouble()).toFloat()
                heightInVideoCoordinates = Math.rint((TEXTURE_HEIGHT.toFloat() / (surfaceAspect * xScale)).toDouble()).toFloat()
            } else {
                widthInVideoCoordinates = Math.rint((TEXTURE_HEIGHT.toFloat() / (yScale / surfaceAspect)).toDouble()).toFloat()
                heightInVideoCoordinates = Math.rint((TEXTURE_HEIGHT.toFloat() / yScale).toDouble()).toFloat()
            }

            Log.d(TAG, "updateScale surface size in video coords ${widthInVideoCoordinates}x$heightInVideoCoordinates")

            // The video starts sized to the id logo rectangle measured in surface units. Its
            // centre is mapped to clip space, plus a vertical lift of 6.5 surface units. Example:
            // with height 1920, that lift is 6.5/1920*2 ≈ 0.0068.
            idLogo.videoStartScaleX = idLogoRect.width() * widthInVideoCoordinates / 592f
            idLogo.videoStartScaleY = idLogoRect.height() * heightInVideoCoordinates / 592f
            idLogo.videoStartTranslateX = idLogoRect.centerX() * 2f - 1f
            idLogo.videoStartTranslateY = 1f - idLogoRect.centerY() * 2f + 6.5f / heightInVideoCoordinates * 2f
            idLogo.videoEndScaleX = xScale
            idLogo.videoEndScaleY = yScale

            gameLogo.update(widthInVideoCoordinates, heightInVideoCoordinates, gameLogoRect)
        }

        /**
         * Latches pending textures, then derives both phases from the video clock. Enter progress
         * spans the first 800 ms: idPos 400 gives 0.5. Exit progress spans 800 ms after
         * videoEndPosition: end 3000 and idPos 3200 give 0.25. The game icon appears once idPos
         * passes 1600 and is drawn before the video, so the video lies over it.
         */
        override fun onDrawFrame(glUnused: GL10) {
            try {
                gameLogo.updateTexImage()
                idLogo.updateImageTex()

                val idPos = idLogo.getVideoPosition()
                val progressIdEnter = Math.min(1.0f, Math.max(0.0f, idPos / 800.0f))
                val progressIdExit = if (idPos > videoEndPosition) (idPos - videoEndPosition) / 800f else 0f

                // Once the exit completes, this reports completion and skips clearing and drawing
                // for every later frame.
                if (progressIdExit >= 1f) {
                    setAnimationFinished(true)
                    return
                }
                // The dimming alpha rises with enter and falls with exit. Example: enter 1 and
                // exit 0.25 give 0.3*0.75 = 0.225.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.3f * progressIdEnter * (1.0f - progressIdExit))
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                if (idPos > 1600f) {
                    gameLogo.render(quadVertices, progressIdExit)
                }
                idLogo.render(quadVertices, progressIdEnter)

                GLES20.glFinish();
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }

        override fun onSurfaceChanged(glUnused: GL10, width: Int, height: Int) {
            Log.d(TAG, "onSurfaceChanged ${width}x$height")
            // A zero dimension falls back to aspect 1.0, matching the video aspect fallback.
            setSurfaceAspect(if (width > 0 && height > 0) width.toFloat() / height.toFloat() else 1.0f)
        }

        override fun onSurfaceCreated(glUnused: GL10, config: EGLConfig) {
            Log.d(TAG, "onSurfaceCreated")
            try {
                // Index 0 becomes the external video texture and index 1 the game icon's 2D
                // texture.
                val textures = IntArray(2)
                GLES20.glGenTextures(2, textures, 0)
                idLogo.create(textures[0])
                gameLogo.create(textures[1])
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }

        /**
         * A direct buffer in native byte order is needed to pass client-side vertex arrays to
         * glVertexAttribPointer. It is initialized after vertices because Kotlin runs initializers
         * in declaration order.
         */
        private val quadVertices: FloatBuffer

        init {
            quadVertices = ByteBuffer.allocateDirect(
                    vertices.size * SIZEOF_FLOAT)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
            quadVertices.put(vertices).position(0)
        }

        companion object {

            /**
             * Returns 0 when the shader cannot be created or compiled. A failed compile logs the
             * info log and deletes the shader.
             */
            private fun loadShader(shaderType: Int, source: String): Int {
                var shader = GLES20.glCreateShader(shaderType)
                if (shader != 0) {
                    GLES20.glShaderSource(shader, source)
                    GLES20.glCompileShader(shader)
                    val compiled = IntArray(1)
                    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
                    if (compiled[0] == 0) {
                        Log.e(TAG, "Could not compile shader $shaderType:")
                        Log.e(TAG, GLES20.glGetShaderInfoLog(shader))
                        GLES20.glDeleteShader(shader)
                        shader = 0
                    }
                }
                return shader
            }

            /**
             * Returns 0 if either shader fails or the program cannot be created or linked. The
             * create methods turn 0 into an exception.
             */
            private fun createProgram(vertexSource: String, fragmentSource: String): Int {
                val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
                if (vertexShader == 0) {
                    return 0
                }
                val pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
                if (pixelShader == 0) {
                    return 0
                }

                var program = GLES20.glCreateProgram()
                if (program != 0) {
                    GLES20.glAttachShader(program, vertexShader)
                    checkGlError("glAttachShader")
                    GLES20.glAttachShader(program, pixelShader)
                    checkGlError("glAttachShader")
                    GLES20.glLinkProgram(program)
                    val linkStatus = IntArray(1)
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Log.e(TAG, "Could not link program: ")
                        Log.e(TAG, GLES20.glGetProgramInfoLog(program))
                        GLES20.glDeleteProgram(program)
                        program = 0
                    }
                }
                return program
            }

            /**
             * Throws on any pending GL error. Inside onSurfaceCreated and onDrawFrame this reaches
             * onError and fails animationComplete.
             */
            private fun checkGlError(op: String) {
                val error = GLES20.glGetError()
                if (error != 0) {
                    Log.e(TAG, op + ": glError " + error)
                    throw RuntimeException(op + ": glError " + error)
                }
            }

            /**
             * Reference height. updateScale expresses the surface size in these units, and
             * GameLogo.update divides by it.
             */
            private const val TEXTURE_HEIGHT = 1920

            /**
             * Bytes per float, so the five-float vertex stride is 20 bytes.
             */
            private const val SIZEOF_FLOAT = 4
        }
    }

    companion object {
        private const val TAG = "NewGameAnimationView"
    }
}
