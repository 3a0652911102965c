/*
 * Extension functions on android.graphics.Path that convert Number arguments to Float and forward
 * them to the matching Path call. Most return the same Path, so a shape can be built in one chain,
 * such as path.M(0, 0).h(10).v(10).Z(). The PointF overloads and lerpLineTo return Unit, so they
 * cannot be chained.
 */
package com.sellerex.id.util

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

// SVG path command style helpers: upper case commands are absolute, lower case ones relative.

fun Path.C(x1: Number, y1: Number, x2: Number, y2: Number, x: Number, y: Number): Path {
    this.cubicTo(x1.toFloat(), y1.toFloat(),
        x2.toFloat(), y2.toFloat(), x.toFloat(), y.toFloat())
    return this
}

fun Path.L(x: Number, y: Number): Path {
    this.lineTo(x.toFloat(), y.toFloat())
    return this
}

fun Path.M(x: Number, y: Number): Path {
    this.moveTo(x.toFloat(), y.toFloat())
    return this
}

fun Path.Q(x1: Number, y1: Number, x: Number, y: Number): Path {
    this.quadTo(x1.toFloat(), y1.toFloat(), x.toFloat(), y.toFloat())
    return this
}

fun Path.Z(): Path {
    this.close()
    return this
}

/**
 * Delegates to l with dy 0, so the line runs horizontally from the current point rather than to an
 * absolute x.
 */
fun Path.h(dx: Number): Path {
    return this.l(dx, 0)
}

fun Path.l(dx: Number, dy: Number): Path {
    this.rLineTo(dx.toFloat(), dy.toFloat())
    return this
}

/**
 * Linear interpolation between the two points: with start (0,0), end (10,20) and progress 0.5 the
 * line goes to (5,10). Progress is not clamped, so values outside 0..1 extrapolate past either
 * end.
 */
fun Path.lerpLineTo(start: PointF, end: PointF, progress: Float) {
    this.lineTo(start.x + (end.x - start.x) * progress, start.y + (end.y - start.y) * progress)
}

fun Path.lineTo(point: PointF) {
    this.lineTo(point.x, point.y)
}

fun Path.m(dx: Number, dy: Number): Path {
    this.rMoveTo(dx.toFloat(), dy.toFloat())
    return this
}

fun Path.moveTo(point: PointF) {
    this.moveTo(point.x, point.y)
}

/**
 * Scales every coordinate about the origin by 1.dp on both axes. The path is changed in place and
 * then returned.
 */
fun Path.pxToDp(): Path {
    val matrix = Matrix()
    matrix.setScale(1.dp, 1.dp)
    this.transform(matrix)
    return this
}

fun Path.q(dx1: Number, dy1: Number, dx: Number, dy: Number): Path {
    this.rQuadTo(dx1.toFloat(), dy1.toFloat(), dx.toFloat(), dy.toFloat())
    return this
}

fun Path.v(dy: Number): Path {
    return this.l(0, dy)
}

fun Path.z(): Path {
    this.close()
    return this
}
