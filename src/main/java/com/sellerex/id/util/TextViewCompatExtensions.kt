package com.sellerex.id.util

import android.os.Build
import android.widget.TextView

object TextViewCompatExtensions {
    fun isAllCaps(textView: TextView): Boolean {
        // Below API 28 there is no isAllCaps getter, so the transformation method is checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.isAllCaps
        } else {
            // The all-caps transformation class is not public, so it is matched by name
            textView.transformationMethod?.javaClass?.canonicalName == "android.text.method.AllCapsTransformationMethod"
        }
    }
}
