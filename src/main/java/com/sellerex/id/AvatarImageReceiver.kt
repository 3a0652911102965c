/*
 * Passes avatar PNG bytes, width, height and status on to the delegate, together with the token
 * captured at construction, without checking it here.
 */
package com.sellerex.id

class AvatarImageReceiver(private val expectedToken: String?) : (ByteArray, Int, Int, Int) -> Unit {
    override fun invoke(png: ByteArray, widhIn: Int, heightIn: Int, status: Int) {
        SupercellId.delegate?.avatarImageData(png, widhIn, heightIn, status, expectedToken)
    }
}
