/*
 * Shows avatar image names in a RecyclerView with the same single-selection scheme as the
 * background list. Setting selectedPosition rebinds the old and new rows; the selected row shows a
 * bouncing checkmark and an outer circle, and other rows clear the animation and hide both. Each
 * row draws its avatar through ProfileUtil.avatar, pairing the name with a fixed
 * AvatarBackground(0, 0) rather than any selected background. Clicks go to an
 * AvatarImageClickListener built on each bind from the holder, item, adapter and position.
 */
package com.sellerex.id.ui.profileimageeditor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.view.AvatarEditView

class AvatarImageAdapter (

    val context: Context,
    val listener: (String, AvatarEditView.Animation) -> Unit

): RecyclerView.Adapter <AvatarImageAdapter.ViewHolder> () {

    var data = listOf<String>()
    /**
     * Reading field first lets both rows refresh. From NO_POSITION only the new row is rebound,
     * and setting the same index again rebinds it and replays the bounce.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        set(value) {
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

            if (selectedPosition == position) {
                with(findViewById<ImageView>(R.id.checkmark)) {
                    this.visibility = View.VISIBLE
                    val bounceAnim = AnimationUtils.loadAnimation(
                            this@AvatarImageAdapter.context, R.anim.bounce
                    )
                    this.startAnimation(bounceAnim)
                }
                findViewById<ImageView>(R.id.image_outer_circle).visibility = View.VISIBLE
            } else {
                // Clearing first stops a bounce left on a recycled view by an earlier selected
                // row.
                findViewById<ImageView>(R.id.checkmark).clearAnimation()
                findViewById<ImageView>(R.id.checkmark).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.image_outer_circle).visibility = View.INVISIBLE
            }

            // Rebuilt on every bind because the captured position and item change when views are
            // recycled.
            setOnClickListener (
                    AvatarImageClickListener (
                            holder, item, this@AvatarImageAdapter, position
                    )
            )


            ProfileUtil.avatar(
                    AvatarElements(
                        item, AvatarBackground(0, 0)),
                    findViewById<ShapeableImageView>(R.id.profile_image_list_item)
            )

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_profile_image_editor_avatar_image_item,
                        parent, false
                )
        return ViewHolder(view)
    }

    class ViewHolder(
            val containerView: View
    ) : RecyclerView.ViewHolder(containerView) {
        /**
         * Null until the holder is first bound.
         */
        var item: String? = null
    }
}
