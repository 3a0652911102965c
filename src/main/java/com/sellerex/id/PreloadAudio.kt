/*
 * Preloads audio assets through the shared audio player, but only while the weakly held context
 * still exists.
 */
package com.sellerex.id

private object PreloadAudio : () -> Unit {
    override fun invoke() {
        SupercellId.apply {
            weakContext?.get()?.let {
                sharedServices.audioPlayer.preloadAssets(it)
            }
        }
    }
}
