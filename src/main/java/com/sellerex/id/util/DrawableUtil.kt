/*
 * Builds bitmaps and drawables for avatars, flags and a register arrow. It cuts cells out of atlas
 * drawables, paints gradient backgrounds, crops blank flag edges, mirrors for right-to-left
 * layouts and composites overlapping round avatars. Avatar and flag lookups map a name or region
 * code to its index in a remote configuration string list, and getBitmapFromAtlas turns that index
 * into a grid cell. A missing code gives index -1 and so a null result. Atlas avatars and raw
 * bitmaps for getAvatarByteArray both pass through the gradient overload of getAvatarBitmap.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import java.nio.ByteBuffer
import kotlin.math.ceil

object DrawableUtil {
    /**
     * Nominal cell layout of the avatar atlas; getBitmapFromAtlas scales these numbers to the
     * atlas's real pixel width.
     */
    const val AVATAR_IMAGES_PER_ROW = 10
    const val AVATAR_IMAGE_WIDTH = 90
    const val AVATAR_IMAGE_HEIGHT = 90

    fun getAvatarBitmap(avatarAtlas: Drawable, name: String, startColor: Int, endColor: Int): Bitmap? {
        val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)
        // indexOf gives -1 for an unknown name, and a null list also maps to -1, so both cases
        // return null below.
        val idx = names?.indexOf(name) ?: -1

        if (idx < 0) { return null }

        val avatarImg = getBitmapFromAtlas(
            atlas = avatarAtlas,
            idx = idx,
            imagesPerRow = AVATAR_IMAGES_PER_ROW,
            width = AVATAR_IMAGE_WIDTH,
            height = AVATAR_IMAGE_HEIGHT
        ) ?: return null

        return getAvatarBitmap(avatarImg, startColor, endColor)
    }

    fun getAvatarByteArray(
        bitmap: Bitmap,
        startColor: Int,
        endColor: Int,
        callback: (bytes: ByteArray, bytesLength: Int, width: Int, height: Int) -> Unit
    ) {
        // rowBytes times height covers all pixel data; the gradient copy has the same width,
        // height and config, so its pixels fit this buffer.
        val bytes = bitmap.rowBytes * bitmap.height
        val byteArray = ByteBuffer.allocate(bytes)
        getAvatarBitmap(bitmap, startColor, endColor).copyPixelsToBuffer(byteArray)
        // The callback receives the heap buffer's backing array together with its byte length and
        // the source dimensions.
        callback(byteArray.array(), bytes, bitmap.width, bitmap.height)
    }

    fun getFlagDrawable(regionCode: String, flagAtlas: Drawable, resources: Resources): Drawable? {
        val regionCodes = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.FLAG_REGIONS)
        val idx = regionCodes?.indexOf(regionCode) ?: -1
        // Flag atlas cells are 24 by 16 nominal pixels, 15 per row; an unknown region gives -1,
        // which getBitmapFromAtlas turns into null.
        val flag = getBitmapFromAtlas(flagAtlas, idx, 15, 24, 16) ?: return null
        return BitmapDrawable(resources, trimFlag(flag))
    }

    fun getRegisterArrowBitmap(context: Context): Bitmap {
        val registerNow = PathDrawable.newRegisterArrow(context)
        val size = context.resources.getDimensionPixelSize(R.dimen.authentication_register_now_arrow_size)
        val pixelArrow = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(pixelArrow)
        registerNow.setBounds(0, 0, canvas.width, canvas.height)
        registerNow.draw(canvas)

        // A horizontal scale of -1 mirrors the arrow for right-to-left layouts, while 1 keeps it
        // as drawn.
        val scalingFactor = if (SupercellId.sharedServices.configuration.isRTL()) -1f else 1f

        val matrix = Matrix()
        matrix.postScale(scalingFactor, 1f)
        return Bitmap.createBitmap(pixelArrow, 0, 0, pixelArrow.width, pixelArrow.height, matrix, true)
    }

    fun getAvatarsBitmap(drawables: Array<Drawable?>): Bitmap {
        val length = drawables.size
        // All sizes derive from one margin unit: if it is 3 px, size is 54, overlap 9, border 3
        // and step 45.
        val margin = ceil(1.dp).toInt()
        val size = margin * 18
        val overlap = margin * 3
        val border = margin * 1
        // Each image starts step px after the previous one, so neighbours share overlap px; with
        // that unit and three drawables the width is 45*3+9 = 144 px.
        val step = size - overlap

        // 18dp diameter, 3dp overlap and 1dp border
        val imageWidth = (step * length) + overlap
        val imageHeight = size

        val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = 0x00000000
        // CLEAR mode makes the circle punch transparency instead of painting colour, so the paint
        // colour itself has no visible effect.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        for (i in 0 until length) {
            // Clearing a circle one border wider than the image before drawing image i cuts a
            // transparent ring into image i-1 where they overlap; a null entry still gets its
            // circle cleared.
            val center = (step * i) + (size / 2)
            canvas.drawCircle(center.toFloat(), (size / 2).toFloat(), ((size / 2) + border).toFloat(), paint)
            val left = step * i
            drawables[i]?.setBounds(left, 0, left + size, size)
            drawables[i]?.draw(canvas)
        }

        return bitmap
    }

    /**
     * Returns null for a negative index or an atlas that is not a BitmapDrawable.
     */
    fun getBitmapFromAtlas(atlas: Drawable, idx: Int, imagesPerRow: Int, width: Int, height: Int): Bitmap? {
        if (idx < 0 || atlas !is BitmapDrawable) {
            return null
        }

        val bitmapAtlas = atlas.bitmap
        val x = idx % imagesPerRow
        val y = idx / imagesPerRow

        // Scales nominal cell sizes to the atlas's actual resolution, using the width ratio for
        // both axes; a 1800 px wide atlas with 10 per row and width 90 gives 2, so index 23
        // (column 3, row 2) cuts 180x180 at (540, 360).
        val multiplier = (bitmapAtlas.width.toFloat() / imagesPerRow) / width

        return Bitmap.createBitmap(bitmapAtlas,
            (x * width * multiplier).toInt(),
            (y * height * multiplier).toInt(),
            (width * multiplier).toInt(),
            (height * multiplier).toInt())
    }

    fun getAvatarBitmap(avatar: Bitmap, startColor: Int, endColor: Int): Bitmap {
        // Same size and config as the avatar, which getAvatarByteArray relies on for its buffer
        // size.
        val result = Bitmap.createBitmap(avatar.width, avatar.height, avatar.config)

        val canvas = Canvas(result)

        val paint = Paint()
        paint.isDither = true
        // The gradient runs diagonally, from startColor at the top-left corner to endColor at the
        // bottom-right corner.
        val gradientShader = LinearGradient(
            0f, 0f, avatar.width.toFloat(), avatar.height.toFloat(),
            startColor, endColor,
            Shader.TileMode.CLAMP
        )

        paint.shader = gradientShader
        canvas.drawPaint(paint)
        // Drawn after the gradient fill, so the gradient shows only where the avatar is
        // transparent.
        canvas.drawBitmap(avatar, 0f, 0f, null)

        return result
    }

    /**
     * Crops trailing all-zero pixel columns from the right edge of a flag cell and keeps the full
     * height.
     */
    private fun trimFlag(source: Bitmap): Bitmap {
        var toDelete = source

        var rightmost = toDelete.width
        val bitmapIntArray = IntArray(toDelete.width * toDelete.height)

        toDelete.getPixels(bitmapIntArray, 0, toDelete.width, 0, 0, toDelete.width, toDelete.height)
        // Columns are scanned from the right, and the first one holding any non-zero pixel becomes
        // rightmost; width 24 with the last such column at 21 crops to width 22.
        loop@ for (x in toDelete.width - 1 downTo 0) {
            for (y in toDelete.height - 1 downTo 0) {
                if (bitmapIntArray[x + y * toDelete.width] != 0) {
                    rightmost = x
                    break@loop
                }
            }
        }

        // When the last column already has content, the source bitmap is returned without a copy.
        if (rightmost != toDelete.width - 1) {
            toDelete = Bitmap.createBitmap(toDelete, 0, 0, rightmost + 1, toDelete.height)
        }

        return toDelete
    }
}
