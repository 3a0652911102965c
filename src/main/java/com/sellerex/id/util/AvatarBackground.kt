/*
 * Holds the start and end color ints of an avatar background.
 */
package com.sellerex.id.util

internal data class AvatarBackground(val startColor: Int, val endColor: Int)
