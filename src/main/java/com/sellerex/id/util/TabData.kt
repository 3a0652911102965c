/*
 * Holds a tab's title key, its enabled and disabled icon keys, and its fragment class.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment

data class TabData(val titleKey: String, val leftIconKey: String, val rightIconKey: String, val leftIconDisabledKey: String, val rightIconDisabledKey: String, val fragmentClass: Class<out Fragment>)
