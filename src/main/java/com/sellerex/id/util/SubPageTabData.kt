/*
 * Links a sub-page tab's title key to its fragment class.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment

data class SubPageTabData(val titleKey: String, val fragmentClass: Class<out Fragment>)
