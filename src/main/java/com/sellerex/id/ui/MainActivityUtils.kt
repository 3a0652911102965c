/*
 * Extension helpers for the SDK activity and its fragments: system-animation and fullscreen
 * checks, screen-shape flags read from boolean resources, guest and in-game view modes, keyboard
 * hiding and URL opening. The file-level JvmName puts all of them in the MainActivityKt class. The
 * call-form duplicates get their own JVM names because their signatures would otherwise clash with
 * the property getters of the same name.
 */
@file:JvmName("MainActivityKt")

package com.sellerex.id.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.provider.Browser
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId

internal val Context.areSystemAnimationsEnabled: Boolean
    @Suppress("DEPRECATION")
    get() {
        // A missing setting defaults to 1, so animations count as enabled unless either scale has
        // been set to exactly 0, as developer options allow.
        val animatorDurationScale = Settings.Global.getFloat(
            contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        )
        val transitionAnimationScale = Settings.Global.getFloat(
            contentResolver,
            Settings.Global.TRANSITION_ANIMATION_SCALE,
            1f
        )
        return animatorDurationScale != 0f && transitionAnimationScale != 0f
    }

/**
 * True only when guest accounts are enabled, a game account token exists and no account is signed
 * in yet.
 */
internal val MainActivity.guestAccountView: Boolean
    get() = SupercellId.let { scId ->
        scId.sharedServices.configuration.guestAccountEnabled
                && scId.sharedServices.configuration.hasGameAccountToken
                && scId.sharedServices.currentAccount == null
    }

/**
 * True for presentations that open straight into an in-game feature: InviteToPlay and Chat are
 * matched by type, AddFriends and FriendRequests by equality.
 */
internal val MainActivity.ingameForcedView: Boolean
    get() = presentationInfo is PresentationInfo.InviteToPlay
            || presentationInfo == PresentationInfo.AddFriends
            || presentationInfo == PresentationInfo.FriendRequests
            || presentationInfo is PresentationInfo.Chat

internal val Fragment.mainActivity: MainActivity?
    get() = activity as? MainActivity

internal fun Activity.hideKeyboard() {
    // Uses the root view's window token, so the keyboard is hidden without knowing which view has
    // focus.
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
}

internal fun Activity.isFullscreen(): Boolean {
    // True when FLAG_FULLSCREEN is set on the window.
    val flags = window.attributes.flags
    return (flags or android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == flags
}

internal val Resources.isLandscape: Boolean get() {
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

internal val Resources.isMobileLandscape: Boolean get() {
    // Tablets, as flagged by the isSortOfATablet resource, are excluded even in landscape.
    return isLandscape && !isSortOfATablet
}

internal val Resources.isSmallScreen: Boolean get() {
    // Both flags come from boolean resources, so their values follow whichever qualified resource
    // folder matches the current configuration.
    return getBoolean(R.bool.isSmallScreen)
}

internal val Resources.isSortOfATablet: Boolean get() {
    return getBoolean(R.bool.isSortOfATablet)
}

// The same four, for the callers that read them as calls
@JvmName("isLandscapeCall") internal fun Resources.isLandscape() = isLandscape
@JvmName("isMobileLandscapeCall") internal fun Resources.isMobileLandscape() = isMobileLandscape
@JvmName("isSmallScreenCall") internal fun Resources.isSmallScreen() = isSmallScreen
@JvmName("isSortOfATabletCall") internal fun Resources.isSortOfATablet() = isSortOfATablet

/**
 * Opens the provided URL with fallback on linking to the browser. But before that it checks if the
 * link can be handled internally by the SDK.
 */
internal fun Activity.openUrl(url: String) {
    SupercellId.let {
        // A link the SDK consumes also closes the SDK window.
        if (it.consumeLink(url)) {
            // The link was handled by the SDK.
            it.dismiss()
        } else {
            // Otherwise open it in the browser.
            val uri = Uri.parse(url)
            // EXTRA_APPLICATION_ID tells the browser which app sent the link, so it can reuse one
            // tab for this app's links instead of opening a new one each time.
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
            }

            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app to handle the URL. Not much we can do.
            }
        }
    }
}
