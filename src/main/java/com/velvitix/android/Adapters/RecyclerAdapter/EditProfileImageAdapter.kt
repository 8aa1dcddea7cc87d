/*
 * Shows a fixed grid of six profile-picture slots for editing. getItemViewType maps each slot to a
 * type: one slot per image URL, then a single "add" slot, then empty fillers. For example, with 3
 * images, positions 0–2 are images, 3 is add, and 4–5 are empty. Taps are reported through the
 * listener as a (position, event string) pair.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.Utils.Enum.EditProfileImageEvents
import com.velvitix.android.Utils.loadImage

class EditProfileImageAdapter(
    val requestManager: RequestManager,
    val images: List<String>,
    val listener: (Int, String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view-type codes are returned by getItemViewType and switched on in both
     * onCreateViewHolder and onBindViewHolder.
     */
    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_EMPTY = 1
        const val TYPE_ADD_IMAGE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_IMAGE -> {
                ImageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.edit_profile_image_recycler_image, parent, false)
                )
            }
            TYPE_ADD_IMAGE -> {
                AddImageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.edit_profile_image_recycler_add_image, parent, false)
                )
            }
            else -> {
                // TYPE_EMPTY, and any unrecognised type, falls through to the empty layout.
                EmptyImageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.edit_profile_image_recycler_empty, parent, false)
                )
            }
        }
    }

    /**
     * Empty slots have nothing to bind, so they have no branch here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_IMAGE -> {
                // bind image holder type
                (holder as ImageViewHolder).bindItem(position)
            }
            TYPE_ADD_IMAGE -> {
                // bind add image holder type
                (holder as AddImageViewHolder).bindItem()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // With 6 or more images, no position equals images.size, so the add slot never
            // appears. With more than 6, images past index 5 are not shown.
            position < images.size -> {
                TYPE_IMAGE
            }
            position == images.size -> {
                TYPE_ADD_IMAGE
            }
            else -> {
                TYPE_EMPTY
            }
        }
    }

    /**
     * The slot count is fixed, so the grid keeps the same size no matter how many images there
     * are.
     */
    override fun getItemCount(): Int = 6

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The delete callback captures the position passed to this bind, and the listener receives
         * it as the index into images.
         */
        fun bindItem(position: Int) {
            val container = itemView.findViewById<ImageView>(R.id.imageView_editProfileRecyclerImage_image)
            requestManager.loadImage(container, images[position], R.drawable.ic_placeholder_profile)
            itemView.findViewById<CardView>(R.id.cardView_editProfileRecyclerImage_removeImage).setOnClickListener {
                listener.invoke(position, EditProfileImageEvents.DELETE_IMAGE.event)
            }
        }
    }

    inner class AddImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The add event reports -1 as its position because it refers to no existing image.
         */
        fun bindItem() = itemView.findViewById<CardView>(R.id.cardView_editProfileRecyclerAddImage_cardContainer).setOnClickListener {
            listener.invoke(-1, EditProfileImageEvents.ADD_IMAGE.event)
        }
    }

    /**
     * Has no views to bind; it only takes up an unused slot in the grid.
     */
    inner class EmptyImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
