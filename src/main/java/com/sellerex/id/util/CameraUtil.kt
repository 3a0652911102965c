/*
 * Reports whether camera features can be offered, for code scanning and for taking photos. Both
 * properties go through one private check: the hardware feature must exist first, then the CAMERA
 * permission is checked in a way that depends on the Android version.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

private fun Context.canShowCamera(feature: String): Boolean =
    if (!packageManager.hasSystemFeature(feature)) {
        false
    } else {
        // The camera permission must be granted (before API 23) or declared in the manifest (API 23+)
        if (Build.VERSION.SDK_INT < 23) {
            packageManager.checkPermission(
                android.Manifest.permission.CAMERA,
                packageName
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // A null package info or permission list falls back to false.
            packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS
            )?.requestedPermissions?.contains(android.Manifest.permission.CAMERA) ?: false
        }
    }

internal val Context.canShowScanCode: Boolean
    get() = canShowCamera("android.hardware.camera")

/**
 * From API 17 any camera, front or back, counts; earlier only the back-facing camera feature is
 * checked.
 */
internal val Context.canTakePhotos: Boolean
    get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            canShowCamera("android.hardware.camera.any")
        } else {
            canShowCamera("android.hardware.camera")
        }
