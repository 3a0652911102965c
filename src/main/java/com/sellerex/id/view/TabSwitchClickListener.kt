/*
 * Plays the tab-switch sound effect whenever a view using this listener is clicked.
 */
package com.sellerex.id.view

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer

/**
 * Being a stateless object, one instance can serve as the click listener for many views.
 */
internal object TabSwitchClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view is ignored, so every click plays the same effect.
        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
    }
}
