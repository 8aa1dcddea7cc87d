/*
 * Shows a room's speakers in a RecyclerView, picking one of two row layouts for each JoinSpeaker
 * from its attachmentType. getItemViewType maps an item to type 0 or 1, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder back and calls its bind.
 * User rows show the first name, admin markers, a mute icon and a profile picture, and pass taps
 * to speakerClicked. Add-speaker rows switch between an add icon and a name, and pass taps to
 * requestForSpeakerClicked with the item's isEmpty flag. DiffCallback decides which rows change
 * when a new list is submitted.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.network.room.JoinSpeaker
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadImage
import java.net.URLEncoder

class SpeakerAdapter(
    val requestManager: RequestManager,
    context: Context?,
    glideSignature: String,
    val showSpeakerNames: Boolean,
    val speakerClicked: (JoinSpeaker) -> Unit,
    val requestForSpeakerClicked: (Boolean) -> Unit
) :
    ListAdapter<JoinSpeaker, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Only attachmentType 1 gives type 1. Null, 0 and every other value give 0, so an item with
     * attachmentType 2 is drawn as a user row.
     */
    override fun getItemViewType(position: Int): Int {
        val joinSpeaker = getItem(position)
        val attachmentType = joinSpeaker?.attachmentType
        return if (attachmentType != null && attachmentType == 0) {
            0
        } else if (attachmentType == null) {
            0
        } else if (attachmentType == 1) {
            1
        } else {
            0
        }
    }

    /**
     * The casts hold because getItemViewType returns only 0 or 1, and onCreateViewHolder builds a
     * UserViewHolder for 0 and an AddSpeakerViewHolder for anything else. A new view type would
     * need a holder here as well.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val userViewHolder = holder as UserViewHolder
                userViewHolder.bind(getItem(position))
            }

            1 -> {
                val addSpeakerViewHolder = holder as AddSpeakerViewHolder
                addSpeakerViewHolder.bind(getItem(position))
            }
        }
    }

    /**
     * Any viewType other than 0 gets the add-speaker layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_join_room_user_list, parent, false)
                UserViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_add_speaker, parent, false)
                AddSpeakerViewHolder(view)
            }
        }
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each branch below sets visibility both ways because a recycled row still holds the state
         * of the item it showed before.
         */
        fun bind(joinSpeaker: JoinSpeaker) {

            itemView.findViewById<TextView>(R.id.tv_joinRoomUser_name).text =
                joinSpeaker.name.getFirstName()

            // for admin
            if (joinSpeaker.isAdmin == true) {
                // The admin icon and the outline are always shown or hidden together.
                itemView.findViewById<AppCompatImageView>(R.id.iv_joinRoomUser_admin).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.iv_roomList_outline).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.iv_joinRoomUser_admin).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.iv_roomList_outline).visibility = View.GONE
            }

            // The animation is started again on every bind, including when a row is recycled.
            itemView.findViewById<LottieAnimationView>(R.id.lottieAnimationView_joinUse).playAnimation()

            // for user picture
            val imageUrl = ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512.plus(
                URLEncoder.encode(joinSpeaker.userId, "UTF-8")
            )

            // The URL is the 512 thumbnail base from the session component followed by the userId.
            // The userId is URL-encoded as UTF-8 so characters such as spaces or slashes stay
            // inside one path segment. R.drawable.default_user is passed to loadImage with it.
            requestManager.loadImage(
                itemView.findViewById<AppCompatImageView>(R.id.iv_roomList_adminProfilePic),
                imageUrl,
                R.drawable.default_user
            )

            // for mic
            if (joinSpeaker.isMute) {
                // The mic icon is shown only while the speaker is muted.
                itemView.findViewById<AppCompatImageView>(R.id.iv_joinRoomUser_mic).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.iv_joinRoomUser_mic).visibility = View.GONE

            }

            // The listener is set again on each bind so the click reports this item, not the one a
            // recycled view was bound to earlier.
            itemView.findViewById<ConstraintLayout>(R.id.layout_roomList_user1).setOnClickListener {
                speakerClicked(joinSpeaker)
            }
        }

    }

    inner class AddSpeakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(joinSpeaker: JoinSpeaker) {

            // For an empty slot the icon is GONE and leaves the layout, while the text is
            // INVISIBLE and keeps its space.
            if (joinSpeaker.isEmpty) {
                itemView.findViewById<AppCompatImageView>(R.id.iv_add_co_speaker).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_joinRoomUser).visibility = View.INVISIBLE
            } else {
                // showSpeakerNames chooses between the name and the add icon. The name text is set
                // in both cases.
                if (showSpeakerNames) {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_add_co_speaker).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.tv_joinRoomUser).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_add_co_speaker).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_joinRoomUser).visibility = View.INVISIBLE
                }
                itemView.findViewById<TextView>(R.id.tv_joinRoomUser).text = joinSpeaker.name
            }
            itemView.findViewById<ImageView>(R.id.iv_add_speaker).setOnClickListener {
                // The callback gets only isEmpty, so the caller can tell an empty slot from a
                // filled one but not which speaker was tapped.
                requestForSpeakerClicked(joinSpeaker.isEmpty)
            }
        }

    }


    class DiffCallback : DiffUtil.ItemCallback<JoinSpeaker>() {
        override fun areItemsTheSame(
            oldItem: JoinSpeaker,
            newItem: JoinSpeaker
        ): Boolean {
            // Identity here is full equals on JoinSpeaker.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: JoinSpeaker,
            newItem: JoinSpeaker
        ): Boolean {
            // Contents are compared only by userId, so two items with the same userId count as
            // unchanged even if their name, isMute or isAdmin differ.
            return oldItem.userId == newItem.userId
        }
    }

}
