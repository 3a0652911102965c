package com.sellerex.id

import callbacks.ImageCallback

private class AvatarImageDataHandler(
    private val avatarId: String
) : ImageCallback {
    override fun onImageData(data: ByteArray?, width: Int, height: Int, density: Int) {
        onAvatarImageData(data, width, height, density)
    }

    private fun onAvatarImageData(data: ByteArray?, width: Int, height: Int, density: Int) {
        // There is no account check here; data may be null and is forwarded tagged with avatarId.
        SupercellId.delegate?.avatarImageData(data, width, height, density, avatarId)
    }
}
