/*
 * Interface for account state: the current account, the known accounts, tutorial completion, and a
 * pending email login or registration that callers set with an email and a resend flag, read back
 * and clear.
 */
package com.sellerex.id

interface SupercellIdAccountStorage {
    val currentAccount : IdAccount?; val isTutorialComplete : Boolean

    fun setTutorialComplete()
    fun getPendingLogin() : IdLoginDetails?
    fun getPendingRegistration() : IdPendingRegistration?
    val accounts: Array<IdAccount>

    fun setPendingLoginWithEmail(email: String, resend: Boolean)
    fun clearPendingLogin()
    fun setPendingRegistrationWithEmail(email: String, resend: Boolean)
    fun clearPendingRegistration()
    fun forgetAccount(gameAccountId : String, token : String?)
}
