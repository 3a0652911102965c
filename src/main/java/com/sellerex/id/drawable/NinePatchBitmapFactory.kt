package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Builds a NinePatchDrawable from a downloaded, uncompiled 9-patch PNG: the black pixels of the
 * 1px frame mark the stretchable areas (top, left) and the content padding (bottom, right).
 */
internal object NinePatchBitmapFactory {

    fun createNinePatchDrawable(resources: Resources, bitmap: Bitmap): Drawable {
        if (bitmap.width < 3 || bitmap.height < 3) return BitmapDrawable(resources, bitmap)
        val xDivs = blackRanges(bitmap.width - 2) { bitmap.getPixel(it + 1, 0) }
        val yDivs = blackRanges(bitmap.height - 2) { bitmap.getPixel(0, it + 1) }
        if (xDivs.isEmpty() || yDivs.isEmpty()) return BitmapDrawable(resources, bitmap)
        val content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.width - 2, bitmap.height - 2)

        // Padding from the bottom and right lines; without them the stretch areas set it.
        val xPad = blackRanges(bitmap.width - 2) { bitmap.getPixel(it + 1, bitmap.height - 1) }.ifEmpty { xDivs }
        val yPad = blackRanges(bitmap.height - 2) { bitmap.getPixel(bitmap.width - 1, it + 1) }.ifEmpty { yDivs }
        val padding = Rect(xPad.first(), yPad.first(), content.width - xPad.last(), content.height - yPad.last())

        return NinePatchDrawable(resources, content, chunk(xDivs, yDivs, padding), padding, null)
    }

    // Start and end offsets of each run of opaque black pixels
    private fun blackRanges(length: Int, pixel: (Int) -> Int): List<Int> {
        val divs = mutableListOf<Int>()
        var inside = false
        for (i in 0 until length) {
            val black = pixel(i) == Color.BLACK
            if (black != inside) {
                divs.add(i)
                inside = black
            }
        }
        if (inside) divs.add(length)
        return divs
    }

    // The serialized Res_png_9patch layout that NinePatch reads
    private fun chunk(xDivs: List<Int>, yDivs: List<Int>, padding: Rect): ByteArray {
        val colors = (xDivs.size + 1) * (yDivs.size + 1)
        val buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size + yDivs.size + colors)).order(ByteOrder.nativeOrder())
        buffer.put(1).put(xDivs.size.toByte()).put(yDivs.size.toByte()).put(colors.toByte())
        buffer.putInt(0).putInt(0)
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom)
        buffer.putInt(0)
        xDivs.forEach { buffer.putInt(it) }
        yDivs.forEach { buffer.putInt(it) }
        repeat(colors) { buffer.putInt(1) }
        return buffer.array()
    }
}
