/*
 * Handles a tap on an avatar image cell. It marks the cell as selected, sends the image name and a
 * slide direction to the adapter's listener, and then plays a button sound.
 */
package com.sellerex.id.ui.profileimageeditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.view.AvatarEditView

internal class AvatarImageClickListener(
        private val holder: AvatarImageAdapter.ViewHolder,
        private val name: String,
        private val adapter: AvatarImageAdapter,
        private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Captured before selectedPosition is overwritten so the old and new positions can be
        // compared.
        val previousPosition = adapter.selectedPosition
        adapter.selectedPosition = holder.adapterPosition
        adapter.listener.invoke(
                name,
                if (previousPosition != adapter.selectedPosition && previousPosition >= 0) { // No previous position -> do not animate
                    // With isRTL false, going from 4 to 2 gives true != false, which yields
                    // FROM_LEFT.
                    if ((previousPosition > adapter.selectedPosition) == SupercellId.sharedServices.configuration.isRTL()) {
                        AvatarEditView.Animation.FROM_RIGHT
                    } else {
                        AvatarEditView.Animation.FROM_LEFT
                    }
                } else {
                    // Reached when the same cell is tapped again or when the previous position is
                    // negative.
                    AvatarEditView.Animation.NONE
                }
        )
        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
    }
}
