/*
 * Renders fixed vector icons by drawing lists of path and paint pairs into a bitmap, then blitting
 * that bitmap with the drawable's own alpha and tint. Factory methods in the companion build each
 * icon from its paths, paints and a name. onBoundsChange rescales a copy of every path to the
 * current bounds size. draw then rasterizes those scaled paths once per name and pixel size and
 * shares the result through a process-wide map of weak references, while a per-instance field
 * keeps the bitmap it last used strongly reachable. Tinting works through a SRC_IN color filter on
 * the blit paint, chosen from a ColorStateList for the current drawable state.
 */
package com.sellerex.id.drawable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.util.*
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * width and height are the intrinsic size and also the coordinate box that onBoundsChange maps
 * onto the bounds. name, together with the bounds pixel size, forms the key of the shared bitmap
 * cache. So two drawables given the same name and size draw the same bitmap, even if their paths
 * or paints differ.
 */
class PathDrawable(private val name: String,
                   private val width: Float,
                   private val height: Float,
                   vararg paths: Pair<Path, Paint>) : Drawable() {

    /**
     * originalPath stays as given and is the source for every rescale. path is the working copy
     * that onBoundsChange overwrites and draw rasterizes. paint is held by reference, so entries
     * built from one Paint object share it.
     */
    private class PathEntry(val originalPath: Path, val path: Path, val paint: Paint)

    /**
     * Each path is copied with the Path copy constructor, so rescaling never touches the caller's
     * path. The order of the vararg list is the drawing order: later entries paint over earlier
     * ones.
     */
    private val data = paths.map { PathEntry(it.first, Path(it.first), it.second) }

    /**
     * Reused by onBoundsChange for the box-to-bounds mapping; draw never reads it.
     */
    private val matrix = Matrix()

    /**
     * Used only for blitting the cached bitmap and carries the alpha and color filter. The icon's
     * own colors come from the per-path paints and are baked into the bitmap.
     */
    private val paint = Paint()
    /**
     * Set through setTintList; its color for the current state becomes tintColor.
     */
    private var tintStateList: ColorStateList? = null
    /**
     * Last tint turned into a filter, or null when there is no tint. New values are compared
     * against it so the filter is rebuilt only on a change.
     */
    private var tintColor: Int? = null

    /**
     * Data class equality makes two keys with the same name and pixel size hit the same map entry.
     */
    private data class CacheKey(val name: String, val width: Int, val height: Int)
    /**
     * left and top are the path-space position of the bitmap's top-left pixel, whole numbers
     * produced by floor. boundsWidth and boundsHeight record the bounds size the bitmap was built
     * for, so draw can tell when it is stale.
     */
    private data class CacheValue(val bitmap: Bitmap, val left: Float, val top: Float, val boundsWidth: Int, val boundsHeight: Int)
    /**
     * Strong reference held by this instance. It keeps the weakly cached value alive and lets draw
     * skip the map lookup while the bounds size stays the same.
     */
    private var cachedBitmap: CacheValue? = null

    companion object {

        /**
         * Shared by all instances in the process and read and written from draw. Entries hold weak
         * references, so a bitmap that no drawable still holds in cachedBitmap may be collected.
         * The lookup then returns null and the bitmap is built again.
         */
        private val bitmapCache = HashMap<CacheKey, WeakReference<CacheValue>>()

        /**
         * Single stroked path in text_blue. The color is read from the context once, here, and
         * then baked into any bitmap built under the name Arrow. Because the paint is a stroke,
         * draw pads the bitmap by half of strokeWidth on each side.
         */
        fun newArrow(context: Context): PathDrawable {
            return PathDrawable(
                    name = "Arrow",
                    width = 8.dp,
                    height = 15.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(1, 1)
                                L(6.25f, 7.5f)
                                L(1, 14)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 2.dp
                                color = ContextCompat.getColor(context, R.color.text_blue)
                            }
                    ))
        }

        /**
         * Same path, box and stroke as newCross. Only the color resource and the name differ, and
         * the distinct name is what keeps the black and white bitmaps apart in the shared cache.
         */
        fun newCrossBlack(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CrossBlack",
                    width = 43.dp,
                    height = 44.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(14, 14)
                                l(15, 16)
                                m(-15, 0)
                                l(15, -16)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 3.dp
                                color = ContextCompat.getColor(context, R.color.black)
                            }
                    ))
        }

        /**
         * White twin of newCrossBlack. A tint set through setTintList would recolor it at blit
         * time without needing another bitmap.
         */
        fun newCross(context: Context): PathDrawable {
            return PathDrawable(
                    name = "Cross",
                    width = 43.dp,
                    height = 44.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(14, 14)
                                l(15, 16)
                                m(-15, 0)
                                l(15, -16)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 3.dp
                                color = ContextCompat.getColor(context, R.color.white)
                            }
                    ))
        }

        /**
         * Same 43 by 44 box and stroke width as the other crosses, with different path values and
         * gray40. The path is mapped from the box 0..width by 0..height onto the bounds, so
         * editing width or height rescales and shifts this figure within the drawable.
         */
        fun newCrossProfileSelector(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CrossProfileSelector",
                    width = 43.dp,
                    height = 44.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(15, 15)
                                l(13, 14)
                                m(-13, 0)
                                l(13, -14)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 3.dp
                                color = ContextCompat.getColor(context, R.color.gray40)
                            }
                    ))
        }

        /**
         * Two layers drawn in order: a filled gray91 oval, then a black round-capped stroke on
         * top. The oval's RectF uses the same plain 40 as width and height and goes through
         * pxToDp() like the stroke path. Only the stroke affects the bitmap padding, because FILL
         * paints are skipped when strokeMax is computed.
         */
        fun newCrossStoreDialog(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CrossStoreDialog",
                    width = 40.dp,
                    height = 40.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                addOval(RectF(0f, 0f, 40f, 40f), Path.Direction.CCW)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.gray91)
                            },
                            Path().apply {
                                M(13, 13)
                                l(14, 14)
                                m(-14, 0)
                                l(14, -14)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 3.dp
                                strokeCap = Paint.Cap.ROUND
                                color = ContextCompat.getColor(context, R.color.black)
                            }
                    ))
        }

        /**
         * Filled gray80 oval under a gray95 stroke with square caps. Square caps extend each
         * stroke end by half the stroke width, the same half-width that draw adds as padding
         * around the union of all paths.
         */
        fun newDeleteRowButton(context: Context): PathDrawable {
            return PathDrawable(
                    name = "DeleteRowButton",
                    width = 28.dp,
                    height = 28.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                addOval(RectF(0f, 0f, 28f, 28f), Path.Direction.CCW)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.gray80)
                            },
                            Path().apply {
                                M(18.7057, 9.29412)
                                L(9.29397, 18.7059)
                                M(18.7057, 18.7059)
                                L(9.29397, 9.29397)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeCap = Paint.Cap.SQUARE
                                strokeWidth = 2f.dp
                                color = ContextCompat.getColor(context, R.color.gray95)
                            }
                    ))
        }

        /**
         * White 3.dp stroke in a 44 by 44 box. The bitmap is only as large as the stroked path's
         * bounds plus padding, and draw places it at its offset inside the bounds, so the empty
         * part of the box costs no bitmap memory.
         */
        fun newBackArrow(context: Context): PathDrawable {
            return PathDrawable(
                    name = "BackArrow",
                    width = 44.dp,
                    height = 44.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(26, 12.08f)
                                L(18, 22)
                                L(26, 31.92f)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 3.dp
                                color = ContextCompat.getColor(context, R.color.white)
                            }
                    ))
        }

        /**
         * One path with one white 6.dp stroke paint, so the whole figure is drawn by a single
         * drawPath call, with padding of half of 6.dp. onBoundsChange stretches the 200 by 200 box
         * with FILL, so non-square bounds distort the shape while the stroke keeps its paint
         * width.
         */
        fun newCameraViewfinder(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CameraViewfinder",
                    width = 200.dp,
                    height = 200.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(20, 3)
                                L(8, 3)
                                Q(3, 3, 3, 8)
                                L(3, 20)
                                M(3, 180)
                                L(3, 192)
                                Q(3, 197, 8, 197)
                                L(20, 197)
                                M(180, 197)
                                L(192, 197)
                                Q(197, 197, 197, 192)
                                L(197, 180)
                                M(197, 20)
                                L(197, 8)
                                Q(197, 3, 192, 3)
                                L(180, 3)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.STROKE
                                strokeWidth = 6.dp
                                color = ContextCompat.getColor(context, R.color.white)
                            }
                    ))
        }

        /**
         * Filled accent_green oval with a white check stroke on top. The oval takes .dp values
         * directly and is not followed by pxToDp(), while the check uses plain numbers followed by
         * pxToDp(). Each path in these factories follows one of these two conventions, never both.
         */
        fun newCheckmarkCircle(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CheckmarkCircle",
                    width = 38.dp,
                    height = 38.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                addOval(RectF(0f.dp, 0f.dp, 38f.dp, 38f.dp), Path.Direction.CCW)
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.accent_green)
                                style = Style.FILL
                            },
                            Path().apply {
                                M(10, 19.122305f)
                                L(16.517258f, 25.639563f)
                                L(29.350254f, 13)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.STROKE
                                strokeWidth = 3f.dp
                            }
                    ))
        }

        /**
         * Three layers in order: a white disc, a smaller accent_green disc inside it, then a white
         * check stroke. The white visible between the two ovals forms the ring, so reordering the
         * entries would hide the ring or the check.
         */
        fun newCheckmarkCircleBorder(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CheckmarkCircleBorder",
                    width = 24.dp,
                    height = 24.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                addOval(RectF(0f, 0f, 24f.dp, 24f.dp), Path.Direction.CCW)
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.FILL
                            },
                            Path().apply {
                                addOval(RectF(2.4f.dp, 2.4f.dp, 21.6f.dp, 21.6f.dp), Path.Direction.CCW)
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.accent_green)
                                style = Style.FILL
                            },
                            Path().apply {
                                M(7.4526f, 12.0618f)
                                l(3.2929f, 3.2929f)
                                l(6.484f, -6.3863f)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.STROKE
                                strokeWidth = 2f.dp
                            }
                    ))
        }

        /**
         * One filled material_grey path. With no stroke paint, strokeMax stays 0 and the bitmap is
         * the path bounds rounded out to whole pixels.
         */
        fun newClose(context: Context): PathDrawable {
            return PathDrawable(
                    name = "Close",
                    width = 24.dp,
                    height = 24.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(19, 6.41)
                                l(-1.41, -1.41)
                                l(-5.59, 5.59)
                                l(-5.59, -5.59)
                                l(-1.41, 1.41)
                                l(5.59, 5.59)
                                l(-5.59, 5.59)
                                l(1.41, 1.41)
                                l(5.59, -5.59)
                                l(5.59, 5.59)
                                l(1.41, -1.41)
                                l(-5.59, -5.59)
                                z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.material_grey)
                            }
                    ))
        }

        /**
         * A single filled path with one material_grey paint. Whether an enclosed area stays empty
         * depends on the path's fill type, which is left at the Path default here, and on the
         * direction of each enclosed outline.
         */
        fun newCollections(context: Context): PathDrawable {
            return PathDrawable(
                    name = "Collections",
                    width = 24.dp,
                    height = 24.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(20, 4)
                                L(20, 16)
                                L(8, 16)
                                L(8, 4)
                                L(20, 4)
                                M(20, 2)
                                L(8, 2)
                                C(6.9, 2, 6, 2.9, 6, 4)
                                L(6, 16)
                                C(6, 17.1, 6.9, 18, 8, 18)
                                L(20, 18)
                                C(21.1, 18, 22, 17.1, 22, 16)
                                L(22, 4)
                                C(22, 2.9, 21.1, 2, 20, 2)
                                Z()
                                M(11.5, 11.67)
                                L(13.19, 13.93)
                                L(15.67, 10.83)
                                L(19, 15)
                                L(9, 15)
                                L(11.5, 11.67)
                                Z()
                                M(2, 6)
                                L(2, 20)
                                C(2, 21.1, 2.9, 22, 4, 22)
                                L(18, 22)
                                L(18, 20)
                                L(4, 20)
                                L(4, 6)
                                L(2, 6)
                                Z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.material_grey)
                            }
                    ))
        }

        /**
         * Same single-path, single-fill pattern and color resource as newCollections. The 24 by 24
         * box matches the other material_grey icons, so equal bounds scale them alike.
         */
        fun newPhotoCamera(context: Context): PathDrawable {
            return PathDrawable(
                    name = "PhotoCamera",
                    width = 24.dp,
                    height = 24.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(14.12, 4)
                                L(15.95, 6)
                                L(20, 6)
                                L(20, 18)
                                L(4, 18)
                                L(4, 6)
                                L(8.05, 6)
                                L(9.88, 4)
                                L(14.12, 4)
                                M(15, 2)
                                L(9, 2)
                                L(7.17, 4)
                                L(4, 4)
                                C(2.9, 4, 2, 4.9, 2, 6)
                                L(2, 18)
                                C(2, 19.1, 2.9, 20, 4, 20)
                                L(20, 20)
                                C(21.1, 20, 22, 19.1, 22, 18)
                                L(22, 6)
                                C(22, 4.9, 21.1, 4, 20, 4)
                                L(16.83, 4)
                                L(15, 2)
                                Z()
                                M(12, 9)
                                C(13.65, 9, 15, 10.35, 15, 12)
                                C(15, 13.65, 13.65, 15, 12, 15)
                                C(10.35, 15, 9, 13.65, 9, 12)
                                C(9, 10.35, 10.35, 9, 12, 9)
                                M(12, 7)
                                C(9.24, 7, 7, 9.24, 7, 12)
                                C(7, 14.76, 9.24, 17, 12, 17)
                                C(14.76, 17, 17, 14.76, 17, 12)
                                C(17, 9.24, 14.76, 7, 12, 7)
                                Z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.material_grey)
                            }
                    ))
        }

        /**
         * 1024 by 1024 box filled with blackTranslucent60, whose alpha is baked into the bitmap
         * and then multiplied by the blit alpha. The bitmap is sized to the scaled path bounds,
         * and ARGB_8888 costs four bytes per pixel. So a 1080 by 1080 bitmap takes 1080 × 1080 × 4
         * = 4,665,600 bytes, about 4.7 MB, while any drawable holds it.
         */
        fun newHole(context: Context): PathDrawable {
            return PathDrawable(
                    name = "Hole",
                    width = 1024.dp,
                    height = 1024.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(1024, 0)
                                L(1024, 1024)
                                L(512, 1024)
                                L(512, 1024)
                                C(794.77, 1024, 1024, 794.77, 1024, 512)
                                C(1024, 229.23, 794.77, 0, 512, 0)
                                C(229.23, 0, 0, 229.23, 0, 512)
                                C(0, 794.77, 229.23, 1024, 512, 1024)
                                L(0, 1024)
                                L(0, 0)
                                L(1024, 0)
                                Z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.blackTranslucent60)
                            }
                    ))
        }

        /**
         * White fill only, in a 17f.dp box. A tint set through setTintList recolors every drawn
         * pixel through SRC_IN while keeping the antialiased edges.
         */
        fun newCancelUploadIcon(context: Context): PathDrawable {
            return PathDrawable(
                    name = "CancelUploadIcon",
                    width = 17f.dp,
                    height = 17f.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(14.3778612, 0)
                                L(16.4991807, 2.12132121)
                                L(10.371, 8.249)
                                L(16.4991807, 14.3778169)
                                L(14.3778638, 16.4991407)
                                L(8.249, 10.371)
                                L(2.12134948, 16.4991407)
                                L(2.99999974e-05, 14.3778195)
                                L(6.128, 8.249)
                                L(0, 2.12132381)
                                L(2.12131688, 2.64854805e-12)
                                L(8.249, 6.128)
                                L(14.3778612, 0)
                                Z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                style = Style.FILL
                                color = ContextCompat.getColor(context, R.color.white)
                            }
                    ))
        }

        /**
         * Background oval in text_blue with a white stroked plus on top. The oval gives .dp values
         * directly, while the plus uses plain numbers and pxToDp(). The bg and plus markers name
         * the layers in drawing order.
         */
        fun newAddFriendsPlusSign(context: Context): PathDrawable {
            return PathDrawable(
                    name = "AddFriendsPlusSign",
                    width = 23.dp,
                    height = 23.dp,
                    paths =
                    *arrayOf(
                            // bg
                            Path().apply {
                                addOval(RectF(0f, 0f, 23f.dp, 23f.dp), Path.Direction.CCW)
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.text_blue)
                                style = Style.FILL
                            },
                            // plus
                            Path().apply {
                                M(5, 11.5f)
                                l(13, 0)
                                M(11.5f, 5)
                                l(0, 13)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.STROKE
                                strokeWidth = 2f.dp
                            }
                    ))
        }

        /**
         * Three layers: a white fill, a round-capped gray91 3.dp stroke, then a round-capped black
         * 2.dp stroke drawn last and so on top. strokeMax is the larger half-width, half of 3.dp,
         * applied to the whole union. Some values fall below zero or past the 15 by 28 box; draw
         * sizes the bitmap to the union of the path bounds and places it at that offset, even
         * where it lies outside the bounds.
         */
        fun newInfoDialogTriangle(context: Context): PathDrawable {
            return PathDrawable(
                    name = "InfoDialogTriangle",
                    width = 15.dp,
                    height = 28.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(0, -1)
                                l(13, 13)
                                l(0, 2)
                                l(-13, 13)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.FILL
                            },
                            // inner
                            Path().apply {
                                M(12.7f, 13.7f)
                                l(-14, 14)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.gray91)
                                style = Style.STROKE
                                strokeWidth = 3.dp
                                strokeCap = Paint.Cap.ROUND
                            },
                            // outer
                            Path().apply {
                                M(1, 0)
                                l(12, 12)
                                q(2, 2, 0, 4)
                                l(-12, 12)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.black)
                                style = Style.STROKE
                                strokeCap = Paint.Cap.ROUND
                                strokeWidth = 2.dp
                            }
                    ))
        }

        /**
         * Counterpart with the box swapped to 28 by 15 and only two layers: a white fill and a
         * black round-capped stroke. Unlike newInfoDialogTriangle, it has no gray91 stroke.
         */
        fun newInfoDialogTriangleTop(context: Context): PathDrawable {
            return PathDrawable(
                    name = "InfoDialogTriangleTop",
                    width = 28.dp,
                    height = 15.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(-1, 15)
                                l(13, -13)
                                l(4, 0)
                                l(13, 13)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.FILL
                            },
                            // outer
                            Path().apply {
                                M(0, 14)
                                l(12, -12)
                                q(2, -2, 4, 0)
                                l(12, 12)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.black)
                                style = Style.STROKE
                                strokeCap = Paint.Cap.ROUND
                                strokeWidth = 2.dp
                            }
                    ))
        }

        /**
         * White 2.dp stroke in an 18 by 18 box. The Add and Pending variants below share size,
         * color and stroke width and differ only in path and name.
         */
        fun newIconFriendStatus(context: Context): PathDrawable {
            return PathDrawable(
                    name = "IconFriendStatus",
                    width = 18.dp,
                    height = 18.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(5, 8.6282f)
                                l(2.8957f, 2.3718f)
                                l(6.1043f, -5)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.STROKE
                                strokeWidth = 2.dp
                            }
                    ))
        }

        /**
         * Same paint settings as newIconFriendStatus. The distinct name keeps its bitmap separate
         * in the cache even at an identical pixel size.
         */
        fun newIconFriendStatusAdd(context: Context): PathDrawable {
            return PathDrawable(
                    name = "IconFriendStatusAdd",
                    width = 18.dp,
                    height = 18.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(4, 9)
                                l(10, 0)
                                M(9, 4)
                                l(0, 10)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.STROKE
                                strokeWidth = 2.dp
                            }
                    ))
        }

        /**
         * Same box and stroke paint as the two variants above. A white stroke with no backing
         * shape, so what shows depends on the surface behind it or on a tint.
         */
        fun newIconFriendStatusPending(context: Context): PathDrawable {
            return PathDrawable(
                    name = "IconFriendStatusPending",
                    width = 18.dp,
                    height = 18.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(4, 9)
                                l(10, 0)
                                M(10, 5)
                                l(4, 4)
                                l(-4, 4)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.STROKE
                                strokeWidth = 2.dp
                            }
                    ))
        }

        /**
         * Filled rather than stroked, so draw adds no padding. Its path numbers are identical to
         * the mark in newExclamationMark, which adds an indicator_pink disc behind them.
         */
        fun newIconFriendStatusReceived(context: Context): PathDrawable {
            return PathDrawable(
                    name = "IconFriendStatusReceived",
                    width = 18.dp,
                    height = 18.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(8.1f, 14)
                                h(1.8f)
                                v(-2)
                                h(-1.8f)
                                z()
                                M(8.15f, 10.8f)
                                l(-0.25f, -6.8f)
                                h(2.2f)
                                l(-0.25f, 6.8f)
                                z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.FILL
                            }
                    ))
        }

        /**
         * gray40 fill with no stroke paint in a 36 by 36 box, so the bitmap is just the path
         * bounds rounded out to whole pixels.
         */
        fun newInfoButtonI(context: Context): PathDrawable {
            return PathDrawable(
                    name = "InfoButtonI",
                    width = 36.dp,
                    height = 36.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(16, 10)
                                l(4, 0)
                                l(0, 4)
                                l(-4, 0)
                                z()
                                M(16, 16)
                                l(4, 0)
                                l(0, 11)
                                l(-4, 0)
                                z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.gray40)
                                style = Style.FILL
                            }
                    ))
        }

        /**
         * text_blue 2.dp stroke in a 20 by 19 box. Because the box is not square, square bounds
         * get different x and y scale factors: bounds width over width, and bounds height over
         * height.
         */
        fun newExternalLink(context: Context): PathDrawable {
            return PathDrawable(
                    name = "ExternalLink",
                    width = 20.dp,
                    height = 19.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(18, 9)
                                l(0, 6)
                                q(0, 3, -3, 3)
                                l(-11, 0)
                                q(-3, 0, -3, -3)
                                l(0, -9)
                                q(0, -3, 3, -3)
                                l(7, 0)
                                M(19, 1.5f)
                                l(-8, 8)
                                M(14, 1.5f)
                                l(5, 0)
                                l(0, 5)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.text_blue)
                                style = Style.STROKE
                                strokeWidth = 2.dp
                            }
                    ))
        }

        /**
         * text_blue stroke of 1.5f.dp; draw pads the bitmap by half of that around the path
         * bounds.
         */
        fun newRegisterArrow(context: Context): PathDrawable {
            return PathDrawable(
                    name = "RegisterArrow",
                    width = 14.dp,
                    height = 14.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(5, 1)
                                L(9, 5.5f)
                                L(5, 10)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.text_blue)
                                style = Style.STROKE
                                strokeWidth = 1.5f.dp
                            }
                    ))
        }

        /**
         * The oval and the points after it share one Path and one STROKE paint, so the oval is
         * drawn as an outline rather than a disc. Switching the paint to FILL would fill the oval
         * too.
         */
        fun newMagnifyingGlass(context: Context): PathDrawable {
            return PathDrawable(
                    name = "MagnifyingGlass",
                    width = 16.dp,
                    height = 16.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                addOval(RectF(1.25f, 1.25f, 11.75f, 11.75f), Path.Direction.CCW)

                                M(9.5f, 9.5f)
                                L(15, 15)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.gray60)
                                style = Style.STROKE
                                strokeWidth = 2.5f.dp
                            }
                    ))
        }

        /**
         * indicator_pink disc under a white filled mark. Both paints are FILL, so strokeMax stays
         * 0 and the bitmap hugs the disc bounds.
         */
        fun newExclamationMark(context: Context): PathDrawable {
            return PathDrawable(
                    name = "ExclamationMark",
                    width = 18.dp,
                    height = 18.dp,
                    paths =
                    *arrayOf(
                            // round background
                            Path().apply {
                                addOval(RectF(0f, 0f, 18f, 18f), Path.Direction.CCW)
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.indicator_pink)
                                style = Style.FILL
                            },
                            // mark
                            Path().apply {
                                M(8.1f, 14)
                                h(1.8f)
                                v(-2)
                                h(-1.8f)
                                z()
                                M(8.15f, 10.8f)
                                l(-0.25f, -6.8f)
                                h(2.2f)
                                l(-0.25f, 6.8f)
                                z()
                                pxToDp()
                            } to Paint().apply {
                                isAntiAlias = true
                                color = ContextCompat.getColor(context, R.color.white)
                                style = Style.FILL
                            }
                    ))
        }

        /**
         * Both entries are FILL, so draw adds no padding. The negative x values make floor of the
         * union's left edge negative, so the bitmap starts one or more pixels left of the bounds.
         */
        fun newEyeIcon(context: Context): PathDrawable {
            // Both paths share one paint; coordinates are already in dp
            val paint = Paint().apply {
                isAntiAlias = true
                style = Style.FILL
                color = ContextCompat.getColor(context, R.color.white)
            }
            return PathDrawable(
                    name = "EyeIcon",
                    width = 50.dp,
                    height = 26.dp,
                    paths =
                    *arrayOf(
                            Path().apply {
                                M(49.745f.dp, 12.3329f.dp)
                                C(49.632f.dp, 12.2068f.dp, 46.9291f.dp, 9.2097f.dp, 42.5389f.dp, 6.1772f.dp)
                                C(37.3712f.dp, 2.6076f.dp, 31.2297f.dp, 0.0f.dp, 25.0f.dp, 0.0f.dp)
                                C(18.7694f.dp, 0.0f.dp, 12.6279f.dp, 2.6083f.dp, 7.4611f.dp, 6.1772f.dp)
                                C(3.0708f.dp, 9.2097f.dp, 0.3679f.dp, 12.2068f.dp, 0.255f.dp, 12.3329f.dp)
                                C((-0.085f).dp, 12.7126f.dp, (-0.085f).dp, 13.2873f.dp, 0.255f.dp, 13.6671f.dp)
                                C(0.3679f.dp, 13.7932f.dp, 3.0708f.dp, 16.7902f.dp, 7.4611f.dp, 19.8228f.dp)
                                C(11.4711f.dp, 22.5927f.dp, 17.6795f.dp, 25.8831f.dp, 24.6372f.dp, 25.9948f.dp)
                                C(24.8919f.dp, 26.0018f.dp, 25.1079f.dp, 26.0018f.dp, 25.3628f.dp, 25.9948f.dp)
                                C(32.3205f.dp, 25.8831f.dp, 38.5289f.dp, 22.5927f.dp, 42.5389f.dp, 19.8228f.dp)
                                C(46.9291f.dp, 16.7903f.dp, 49.6321f.dp, 13.7932f.dp, 49.745f.dp, 13.6671f.dp)
                                C(50.085f.dp, 13.2873f.dp, 50.085f.dp, 12.7126f.dp, 49.745f.dp, 12.3329f.dp)
                                Z()

                                M(36.0f.dp, 13.0f.dp)
                                C(36.0f.dp, 19.0611f.dp, 31.0691f.dp, 24.0f.dp, 25.0f.dp, 24.0f.dp)
                                C(18.9399f.dp, 24.0f.dp, 14.0f.dp, 19.0701f.dp, 14.0f.dp, 13.0f.dp)
                                C(14.0f.dp, 6.9389f.dp, 18.9308f.dp, 2.0f.dp, 25.0f.dp, 2.0f.dp)
                                C(31.0602f.dp, 2.0f.dp, 36.0f.dp, 6.9299f.dp, 36.0f.dp, 13.0f.dp)
                                Z()

                                M(2.384f.dp, 12.9996f.dp)
                                C(3.4063f.dp, 11.9687f.dp, 5.6029f.dp, 9.8915f.dp, 8.5978f.dp, 7.8228f.dp)
                                C(10.4978f.dp, 6.5104f.dp, 12.9164f.dp, 5.074f.dp, 15.6713f.dp, 3.956f.dp)
                                C(10.7725f.dp, 9.0076f.dp, 10.7791f.dp, 16.9989f.dp, 15.6709f.dp, 22.0437f.dp)
                                C(12.9327f.dp, 20.9324f.dp, 10.5285f.dp, 19.5076f.dp, 8.6385f.dp, 18.2053f.dp)
                                C(5.6304f.dp, 16.1326f.dp, 3.4131f.dp, 14.0366f.dp, 2.384f.dp, 12.9996f.dp)
                                Z()

                                M(41.4022f.dp, 18.1772f.dp)
                                C(39.5022f.dp, 19.4895f.dp, 37.0837f.dp, 20.9258f.dp, 34.3289f.dp, 22.0439f.dp)
                                C(39.2275f.dp, 16.9923f.dp, 39.2209f.dp, 9.0011f.dp, 34.3292f.dp, 3.9563f.dp)
                                C(37.0674f.dp, 5.0675f.dp, 39.4716f.dp, 6.4923f.dp, 41.3615f.dp, 7.7946f.dp)
                                C(44.3695f.dp, 9.8674f.dp, 46.5869f.dp, 11.9633f.dp, 47.616f.dp, 13.0003f.dp)
                                C(46.5938f.dp, 14.0314f.dp, 44.3971f.dp, 16.1085f.dp, 41.4022f.dp, 18.1772f.dp)
                                Z()
                            } to paint,
                            Path().apply {
                                M(20.0f.dp, 12.9999f.dp)
                                C(20.0f.dp, 15.7569f.dp, 22.243f.dp, 17.9999f.dp, 25.0f.dp, 17.9999f.dp)
                                C(27.757f.dp, 17.9999f.dp, 30.0f.dp, 15.7569f.dp, 30.0f.dp, 12.9999f.dp)
                                C(30.0f.dp, 10.2429f.dp, 27.757f.dp, 7.99995f.dp, 25.0f.dp, 7.99995f.dp)
                                C(22.243f.dp, 7.99995f.dp, 20.0f.dp, 10.2429f.dp, 20.0f.dp, 12.9999f.dp)
                                Z()

                                M(28.0f.dp, 12.9999f.dp)
                                C(28.0f.dp, 14.6541f.dp, 26.6542f.dp, 15.9999f.dp, 25.0f.dp, 15.9999f.dp)
                                C(23.3458f.dp, 15.9999f.dp, 22.0f.dp, 14.6541f.dp, 22.0f.dp, 12.9999f.dp)
                                C(22.0f.dp, 11.3457f.dp, 23.3458f.dp, 9.99995f.dp, 25.0f.dp, 9.99995f.dp)
                                C(26.6542f.dp, 9.99995f.dp, 28.0f.dp, 11.3457f.dp, 28.0f.dp, 12.9999f.dp)
                                Z()
                            } to paint
                    ))
        }
    }

    /**
     * Grows rect in place to enclose other. RectF.union ignores an empty rectangle, but this does
     * not, so a path whose bounds have zero width or height still widens the union. Example:
     * adding (0,0,5,0) to (1,1,3,3) gives (0,0,5,3).
     */
    private fun add(rect: RectF, other: RectF) {
        rect.left = min(rect.left, other.left)
        rect.top = min(rect.top, other.top)
        rect.right = max(rect.right, other.right)
        rect.bottom = max(rect.bottom, other.bottom)
    }

    /**
     * Builds a SRC_IN filter, which keeps each bitmap pixel's alpha and replaces its color with
     * the tint, so multi-colored icons such as newCheckmarkCircle become a one-color silhouette.
     * Assigning colorFilter goes through setColorFilter, which stores the filter on the blit paint
     * and invalidates. A null color removes the tint.
     */
    private fun setTintColor(color: Int?) {
        if (this.tintColor != color) {
            this.tintColor = color
            colorFilter = if (color != null) {
                PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            } else {
                null
            }
        }
    }

    /**
     * Picks the color for the drawable's current state, falling back to the list's default color,
     * so a tint set while already pressed shows the pressed color at once. A null list clears the
     * filter through setTintColor(null).
     */
    private fun setTintStateList(stateList: ColorStateList?) {
        if (this.tintStateList != stateList) {
            this.tintStateList = stateList
            setTintColor(stateList?.getColorForState(state, stateList.defaultColor))
        }
    }

    /**
     * Draws nothing while either bounds side is zero or negative. Otherwise it checks this
     * instance's value, then the shared cache, and only then rasterizes. A new bitmap is built
     * only for a name and pixel size with no live cache entry.
     */
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val boundsWidth = bounds.width()
        val boundsHeight = bounds.height()
        if (boundsWidth > 0 && boundsHeight > 0) {
            // A local copy lets the compiler treat the value as non-null after the checks below.
            var cachedBitmap = cachedBitmap
            // Only the size is compared, not the position. Moving the bounds reuses the bitmap,
            // because the offset is added at blit time.
            if (cachedBitmap == null ||
                    cachedBitmap.boundsWidth != boundsWidth ||
                    cachedBitmap.boundsHeight != boundsHeight) {
                val key = CacheKey(name, boundsWidth, boundsHeight)
                cachedBitmap = bitmapCache[key]?.get()

                // A miss here means no drawable with this name currently holds a bitmap of this
                // size.
                if (cachedBitmap == null) {
                    var rect: RectF? = null
                    val rectTmp = RectF()
                    // Largest half stroke width over all non-FILL paints. It is applied to the
                    // union of all paths, fill paths included.
                    var strokeMax = 0f
                    for (it in data) {
                        // With exact set to false, the bounds come from the path's points
                        // including curve control points. These can lie outside the drawn curve,
                        // which only adds margin.
                        it.path.computeBounds(rectTmp, false)
                        // STROKE and FILL_AND_STROKE both reach past the geometry by half the
                        // stroke width; FILL does not.
                        if (it.paint.style != Style.FILL) {
                            strokeMax = max(strokeMax, it.paint.strokeWidth * 0.5f)
                        }
                        // The first path seeds the union and the rest widen it through add.
                        if (rect != null) {
                            add(rect, rectTmp)
                        } else {
                            rect = RectF(rectTmp)
                        }
                    }
                    // A negative inset grows the rect. Example: a path bounded by (1,1)-(6.25,14)
                    // with a 2-unit stroke gets strokeMax 1 and becomes (0,0)-(7.25,15).
                    rect?.inset(-strokeMax, -strokeMax)

                    // Left and top are floored so the bitmap starts on a whole pixel and the blit
                    // offset stays pixel-aligned. With no paths the offset is 0.
                    val l = floor(rect?.left ?: 0f)
                    val t = floor(rect?.top ?: 0f)
                    // Width and height round outward on both sides. Continuing the example:
                    // ceil(7.25) - floor(0) = 8 and ceil(15) - floor(0) = 15, an 8 by 15 bitmap.
                    // With no paths the bitmap takes the bounds size.
                    val w = if (rect != null) (ceil(rect.right) - floor(rect.left)).toInt() else boundsWidth
                    val h = if (rect != null) (ceil(rect.bottom) - floor(rect.top)).toInt() else boundsHeight
                    Log.d("PathDrawable", "create bipmap $name ($w x $h)")
                    // ARGB_8888 keeps full alpha for antialiased edges and translucent colors.
                    // createBitmap rejects a width or height that is not positive.
                    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    val bitmapCanvas = Canvas(bitmap)
                    // Shifts path space so the point (l, t) lands on bitmap pixel (0, 0). Paths
                    // are then drawn in list order, so later entries cover earlier ones.
                    bitmapCanvas.translate(-l, -t)
                    for (it in data) {
                        bitmapCanvas.drawPath(it.path, it.paint)
                    }
                    // Records the offset and bounds size for the fast path above and the blit
                    // below. The map holds only a weak reference; the assignment to
                    // this.cachedBitmap supplies the strong one.
                    cachedBitmap = CacheValue(bitmap, l, t, boundsWidth, boundsHeight)
                    bitmapCache[key] = WeakReference(cachedBitmap)
                }

                // Stored after both a map hit and a fresh build, so the next draw at this size
                // skips the lookup.
                this.cachedBitmap = cachedBitmap
            }

            // The bitmap is placed at the path-space offset it was built with, measured from the
            // bounds origin, so path coordinates map one to one onto the bounds.
            canvas.drawBitmap(cachedBitmap.bitmap, bounds.left + cachedBitmap.left, bounds.top + cachedBitmap.top, paint)
        }
    }

    /**
     * Stored on the blit paint and multiplied into the whole bitmap at draw time, on top of any
     * alpha already in the path colors.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    /**
     * Reached from outside callers and from the colorFilter assignment in setTintColor. The filter
     * applies only to the blit, so one cached bitmap serves every tint.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Always TRANSLUCENT, since the bitmap has transparent pixels around and between the shapes.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Reads back the value setAlpha stored on the blit paint.
     */
    override fun getAlpha(): Int {
        return paint.alpha
    }

    /**
     * Returns whatever filter is on the blit paint, including the SRC_IN filter built for a tint.
     */
    override fun getColorFilter(): ColorFilter? {
        return paint.colorFilter
    }

    /**
     * width rounded to the nearest whole pixel: 15.5 gives 16 and 15.4 gives 15. Layouts fall back
     * on this when no explicit size is given.
     */
    override fun getIntrinsicWidth(): Int {
        return width.roundToInt()
    }

    /**
     * Same rounding as getIntrinsicWidth, applied to height.
     */
    override fun getIntrinsicHeight(): Int {
        return height.roundToInt()
    }

    /**
     * Maps the box (0,0)-(width,height) onto a box of the bounds' size at the origin. FILL scales
     * each axis on its own: width 8 and height 15 with 16 by 45 bounds give a scale of 2 in x and
     * 3 in y. The bounds position is added later, in draw. Stroke widths live in the paints and
     * are not scaled.
     */
    override fun onBoundsChange(bounds: Rect) {
        matrix.setRectToRect(
                RectF(0f, 0f, width, height),
                RectF(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat()),
                Matrix.ScaleToFit.FILL
        )
        // Each working path is rebuilt from its original, so repeated bounds changes never
        // compound the scaling.
        data.forEach { it.originalPath.transform(matrix, it.path) }
    }

    /**
     * True only when a tint list is set and has state-dependent colors. Without a tint, the
     * drawing never depends on state.
     */
    override fun isStateful(): Boolean =
            tintStateList?.isStateful ?: false

    /**
     * The parameter shadows the Drawable state property. The !! cannot fire, because the argument
     * is evaluated only after the safe call found tintStateList non-null. Returns true only when
     * the tint color changed, which tells the caller a redraw is needed.
     */
    override fun onStateChange(state: IntArray): Boolean {
        val oldTintColor = tintColor
        setTintColor(tintStateList?.getColorForState(state, tintStateList!!.defaultColor))
        return tintColor != oldTintColor
    }

    /**
     * Routes the framework's tint entry point into the state-list handling. No tint mode is read;
     * the filter always uses SRC_IN.
     */
    override fun setTintList(tint: ColorStateList?) {
        setTintStateList(tint)
    }
}
