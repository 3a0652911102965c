/*
 * Forwards avatar image bytes with their width, height and density to the delegate, adding the
 * avatar id captured at construction; nothing happens when no delegate is set.
 */
package com.sellerex.id

internal class AvatarImageDataHandler(
    private val avatarId: String?
) : (ByteArray?, Int, Int, Int) -> Unit {
    override fun invoke(data: ByteArray?, width: Int, height: Int, density: Int) {
        onAvatarImageData(data, width, height, density)
    }

    private fun onAvatarImageData(data: ByteArray?, width: Int, height: Int, density: Int) {
        SupercellId.delegate?.avatarImageData(data, width, height, density, avatarId)
    }
}
