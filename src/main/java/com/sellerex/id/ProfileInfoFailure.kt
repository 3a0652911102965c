/*
 * Notifies the delegate that profile info failed to load, when the token still equals the social
 * API's current bearer.
 */
package com.sellerex.id

internal class ProfileInfoFailure(
    private val scidToken: String
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        onProfileInfoError(it)
    }

    private fun onProfileInfoError(it: Exception) {
        if (scidToken == SupercellId.sharedServices.socialApi.bearer) {
            SupercellId.delegate?.profileInfoFailed()
        }
    }
}
