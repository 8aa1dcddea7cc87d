/*
 * Shows the users joining a room as a RecyclerView list. ListAdapter diffs each submitted list
 * with JoinUserDiffCallback. onCreateViewHolder inflates one row, and onBindViewHolder passes that
 * position's JoinUser to the holder's bind. bind shows the first name and hides the mic icon. It
 * sends row taps to userClicked and loads the avatar through requestManager from a URL built from
 * the session's thumbnail base plus the user id.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadImage
import app.network.room.JoinUser
import app.res.id.ResourceIds
import java.net.URLEncoder

class JoinRoomUserAdapter(
    val requestManager: RequestManager,
    context: Context,
    glideSignature: String,
    val userClicked: (JoinUser) -> Unit,
) :
    ListAdapter<JoinUser, JoinRoomUserAdapter.JoinUserViewHolder>(JoinUserDiffCallback()) {

    override fun onBindViewHolder(holder: JoinUserViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JoinUserViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row gets its layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_join_room_user_list, parent, false)
        return JoinUserViewHolder(view)
    }

    /**
     * Inner so that bind can reach the adapter's requestManager and userClicked.
     */
    inner class JoinUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(joinUser: JoinUser) {
            itemView.findViewById<TextView>(ResourceIds.tv_joinRoomUser_name).text =
                joinUser.name?.getFirstName()
            // The mic icon is hidden on every bind, so no row in this list shows it.
            itemView.findViewById<AppCompatImageView>(ResourceIds.iv_joinRoomUser_mic).visibility =
                View.GONE

            itemView.findViewById<ConstraintLayout>(ResourceIds.layout_roomList_user1)
                .setOnClickListener {
                    userClicked(joinUser)
                }
            // The user id is URL-encoded so that it fits into the URL as plain text; for example,
            // "a b/c" becomes "a+b%2Fc". default_user is passed as the default image.
            requestManager.loadImage(
                itemView.findViewById<AppCompatImageView>(ResourceIds.iv_roomList_adminProfilePic),
                "${
                    ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512
                }${URLEncoder.encode(joinUser.userId, "UTF-8")}",
                R.drawable.default_user,
            )
        }
    }

    class JoinUserDiffCallback : DiffUtil.ItemCallback<JoinUser>() {
        override fun areItemsTheSame(oldItem: JoinUser, newItem: JoinUser): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: JoinUser, newItem: JoinUser): Boolean {
            return oldItem.userId == newItem.userId
        }
    }
}
