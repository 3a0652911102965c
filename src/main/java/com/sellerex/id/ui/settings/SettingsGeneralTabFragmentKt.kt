/*
 * Each show function creates a dialog fragment, passes it to the MainActivity's showPopupDialog,
 * and returns that same fragment so the caller can attach listeners. isUrl checks text against
 * Android's web URL pattern.
 */
package com.sellerex.id.ui.settings

import android.util.Patterns

import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.changeemail.ChangeEmailContactPlayerSupportDialogFragment
import com.sellerex.id.ui.changeemail.ChangeEmailDialogFragment
import com.sellerex.id.ui.enableaccountprotection.ChangeAccountProtectionDialogFragment

internal fun showLogoutDialogPopup(mainActivity: MainActivity): LogoutConfirmDialogFragment =
    LogoutConfirmDialogFragment.newInstance(
        "account_confirm_heading",
        "account_confirm_description",
        "account_confirm_btn_confirm",
        "account_confirm_btn_cancel"
    ).also { mainActivity.showPopupDialog(it) }

/**
 * nickname may be null and is passed to newInstance unchanged.
 */
internal fun showEditNicknameDialogPopup(mainActivity: MainActivity, nickname: String?): EditNicknameDialogFragment =
    EditNicknameDialogFragment.newInstance(nickname).also { mainActivity.showPopupDialog(it) }

internal fun showChangeEmailDialogPopup(mainActivity: MainActivity, currentEmail: String): ChangeEmailDialogFragment =
    ChangeEmailDialogFragment.newInstance(currentEmail).also { mainActivity.showPopupDialog(it) }

internal fun showChangeEmailContactPlayerSupportDialogPopup(mainActivity: MainActivity): ChangeEmailContactPlayerSupportDialogFragment =
    ChangeEmailContactPlayerSupportDialogFragment.newInstance().also { mainActivity.showPopupDialog(it) }

internal fun showChangeAccountProtectionDialogPopup(mainActivity: MainActivity): ChangeAccountProtectionDialogFragment =
    ChangeAccountProtectionDialogFragment.newInstance().also { mainActivity.showPopupDialog(it) }

/**
 * matches requires the whole text to fit the pattern, so a URL with words around it returns false.
 */
internal fun isUrl(text: String): Boolean = Patterns.WEB_URL.matcher(text).matches()
