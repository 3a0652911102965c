/*
 * Shows AvatarBackground colour pairs in a RecyclerView. Each pair is painted as an oval gradient
 * from top-left to bottom-right, and at most one row is marked as selected. Callers assign data
 * and then selectedPosition; the setter rebinds both the old and the new selected row, so the
 * highlight moves in one step. A selected row shows the check image with a bounce animation and an
 * outer circle, while other rows stop that animation and hide both images. Every bind installs an
 * AvatarBackgroundClickListener built from the holder, item, this adapter and the bound position.
 */
package com.sellerex.id.ui.profileimageeditor

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarEditView

internal class AvatarBackgroundAdapter (

    val context: Context,
    val listener: (AvatarBackground, AvatarEditView.Animation) -> Unit

): RecyclerView.Adapter <AvatarBackgroundAdapter.ViewHolder> () {

    /**
     * Assigning a new list sends no change notification from here.
     */
    var data = listOf<AvatarBackground>()
    var selectedPosition = RecyclerView.NO_POSITION
        set(value) {
            // The old value is read before it is overwritten so both rows get rebound: moving from
            // 2 to 5 rebinds 2 and 5, and a first selection skips the old NO_POSITION (-1).
            val lastPosition = field
            field = value
            if (lastPosition >= 0) notifyItemChanged(lastPosition)
            notifyItemChanged(value)
        }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.item = item

        with (holder.itemView) {
            // A new drawable is built on every bind, so recycled rows never share gradient state.
            val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(item.startColor, item.endColor)
            )
            gradientDrawable.shape = GradientDrawable.OVAL

            with (holder.containerView) {
                // containerView is the same view as itemView, because the holder passes it to the
                // base ViewHolder.
                ViewCompat.setBackground(findViewById<ImageView>(R.id.background_image), gradientDrawable)
            }

            if (selectedPosition == position) {
                with (findViewById<ImageView>(R.id.background_selected)) {
                    visibility = View.VISIBLE
                    val bounceAnim = AnimationUtils.loadAnimation(
                            this@AvatarBackgroundAdapter.context, R.anim.bounce)
                    holder.itemView.findViewById<ImageView>(R.id.background_selected)
                            .startAnimation(bounceAnim)
                }
                findViewById<ImageView>(R.id.background_outer_circle).visibility = View.VISIBLE
            } else {
                // A recycled view may still carry a bounce started for another position, so the
                // animation is cleared before hiding.
                findViewById<ImageView>(R.id.background_selected).clearAnimation()
                findViewById<ImageView>(R.id.background_selected).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.background_outer_circle).visibility = View.INVISIBLE
            }

            // The listener is replaced on every bind so a recycled view never keeps the previous
            // row's position or item.
            setOnClickListener(
                    AvatarBackgroundClickListener (
                            holder, item, this@AvatarBackgroundAdapter, position
                    )
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_profile_image_editor_avatar_background_item,
                        parent, false
                )
        return ViewHolder(view)
    }

    class ViewHolder(
            val containerView: View
    ) : RecyclerView.ViewHolder(containerView) {
        var item: AvatarBackground? = null
    }

}
