/*
 * Preloads audio assets, returning without doing anything when no context is held.
 */
package com.sellerex.id


internal object PreloadAudioAssets : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.audioPlayer.preloadAssets(SupercellId.weakContext?.get() ?: return)
    }
}
