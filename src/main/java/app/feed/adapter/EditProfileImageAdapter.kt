/*
 * Shows a fixed grid of six profile-image slots in a RecyclerView: one slot per entry of images,
 * then a single add slot, then empty slots for the rest. getItemViewType picks each slot's kind
 * from its position alone. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * binds only image and add slots. Taps on a remove button or on the add card go back to the owner
 * through imageListener as a position plus an ImageAction event string.
 */
package app.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.ImageAction
import com.velvitix.android.utils_new.loadImage

class EditProfileImageAdapter(

    val requestManager: RequestManager,
    val images: List<String>,
    val imageListener : (Int,String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View types: 0 image, 2 add-image slot, 1 empty slot
    override fun getItemViewType(position: Int): Int {
        // With three images, positions 0–2 are images, 3 is the add slot and 4–5 are empty. With
        // six or more images no position inside the six slots equals images.size, so no add slot
        // appears and only the first six images show.
        return when {
            position < images.size -> 0
            position == images.size -> 2
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Empty slots need no binding, so only image and add slots are handled here.
            0 -> (holder as ImageViewHolder).bind(position)
            2 -> (holder as AddImageViewHolder).bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> ImageViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.edit_profile_image_recycler_image, parent, false)
            )
            2 -> AddImageViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.edit_profile_image_recycler_add_image, parent, false)
            )
            else -> EmptyImageViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.edit_profile_image_recycler_empty, parent, false)
            )
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position : Int) {
            val imageView: AppCompatImageView =
                itemView.findViewById(R.id.imageView_editProfileRecyclerImage_image)
            // The profile placeholder drawable is passed along with the image URL for this
            // position.
            requestManager.loadImage(
                imageView,
                images[position],
                R.drawable.ic_placeholder_profile
            )

            // The click lambda captures the position given at bind time and reports it with the
            // delete event.
            itemView.findViewById<CardView>(R.id.cardView_editProfileRecyclerImage_removeImage).setOnClickListener{
                imageListener(position,ImageAction.DELETE_IMAGE.event)
            }
        }
    }

    inner class AddImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            itemView.findViewById<CardView>(R.id.cardView_editProfileRecyclerAddImage_cardContainer).setOnClickListener{
                // The add event carries -1 as its position, since it is not tied to any index in
                // images.
                imageListener(-1,ImageAction.ADD_IMAGE.event)
            }
        }
    }

    /**
     * Empty slots only inflate their layout and hold no behaviour.
     */
    inner class EmptyImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Fixed number of image slots
    override fun getItemCount() = 6

}
