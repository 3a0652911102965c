/*
 * Narrow variant of the logged-in header: it inflates a narrower layout and inherits all of the
 * profile subscription and nickname updating.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class LoggedInNarrowHeadFragment internal constructor() : LoggedInHeadFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_head_logged_in_narrow, container, false)
    }
}
