/*
 * Binds the audio-room rows, each showing the creator's name, a head count and the creator's
 * avatar loaded through Glide. Rows are matched by talkRoom and redrawn only when RoomsData's
 * equals reports a change.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.network.room.RoomsData
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.loadUserImage
import java.net.URLEncoder

/**
 * Paged list of open audio rooms. A tap on a row or on its join button passes the room to
 * roomClicked.
 */
class RoomAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val roomClicked: (RoomsData) -> Unit
) : ThrottledListAdapter<RoomsData, RoomAdapter.RoomViewHolder>(RoomDiffCallback()) {

    class RoomDiffCallback : DiffUtil.ItemCallback<RoomsData>() {
        /**
         * One row per talkRoom, so a room whose counts change keeps its row and is rebound rather
         * than replaced.
         */
        override fun areItemsTheSame(oldItem: RoomsData, newItem: RoomsData): Boolean =
            oldItem.talkRoom == newItem.talkRoom

        override fun areContentsTheSame(oldItem: RoomsData, newItem: RoomsData): Boolean =
            oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        return RoomViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_room, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        // A null item skips the bind, leaving the holder's views as they were.
        getItem(position)?.let { holder.bind(it) }
    }

    inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(room: RoomsData) {
            itemView.findViewById<TextView>(R.id.tv_roomItem_userName).text = "${room.createdName}'s Room"
            // The count adds speakers and other connected users, e.g. 2 speakers and 5 users show
            // "7".
            itemView.findViewById<TextView>(R.id.tv_roomItem_peopleCount).text =
                "${room.connectedSpeakers.size + room.connectedUsers.size}"
            // The avatar URL is the avatarImage50 prefix plus createdBy URL-encoded as UTF-8, so
            // an id like "a b" is sent as "a+b".
            requestManager.loadUserImage(
                itemView.findViewById<ImageView>(R.id.iv_roomList_adminProfilePic),
                ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 +
                        URLEncoder.encode(room.createdBy, "UTF-8"),
                R.drawable.default_user, room.createdAt.toString()
            )
            // Listeners are set on every bind because a recycled holder would otherwise still hold
            // the previous room.
            itemView.setOnClickListener(RoomItemClickListener(this@RoomAdapter, room))
            itemView.findViewById<Button>(R.id.bt_roomItem_join)
                .setOnClickListener(RoomButtonClickListener(this@RoomAdapter, room))
        }
    }
}
