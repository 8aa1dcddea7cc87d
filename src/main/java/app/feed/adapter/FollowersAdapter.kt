/*
 * Shows a list of users in one of two modes: a following list, where each row has a
 * follow/unfollow toggle, or a followers list, where each row has a remove button and, for users
 * not followed back, a follow label. Each row loads an avatar and a name, and every button reports
 * to the eventClicked callback with an action string and a remove flag. The adapter reads and
 * mutates the same followers list it was given. updateFollowers diffs that list against a new one,
 * copies the new rows in and then dispatches the changes.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.follow.FollowersTable
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.loadUserImageWithContext
import java.net.URLEncoder
import kotlinx.android.extensions.LayoutContainer

/**
 * The followers list is owned by the adapter: updateFollowers clears and refills it in place, so a
 * caller holding this reference sees it change.
 */
class FollowersAdapter(
    context: Context,
    val followers: ArrayList<FollowersTable>,
    val followingMode: Boolean,
    val eventClicked: (followersTable: FollowersTable, event: String, remove: Boolean) -> Unit
) : RecyclerView.Adapter<FollowersAdapter.FollowerViewHolder>() {

    inner class FollowerViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Views are looked up on every bind. Holders are recycled across rows, so each branch sets
         * the visibility of all three controls; otherwise a row last bound in the other state
         * would keep its buttons.
         */
        fun bind(position: Int) {
            val follow = followers[position]
            // The avatar URL is the avatarImage50 prefix followed by the UTF-8 URL-encoded
            // picUserId. The signature falls back to "c_t" when the session has none.
            Glide.with(itemView.context).loadUserImageWithContext(
                itemView.findViewById<AppCompatImageView>(R.id.follow_person_image),
                "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}${URLEncoder.encode(
                    follow.picUserId,
                    "UTF-8"
                )}",
                R.drawable.default_user,
                ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                itemView.context
            )

            itemView.findViewById<TextView>(R.id.follow_user_name).text = follow.userName

            if (followingMode) {
                itemView.findViewById<AppCompatButton>(R.id.btn_follow_in_list).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.follower_follow_button).visibility = View.GONE
                itemView.findViewById<AppCompatButton>(R.id.btn_remove_in_list).visibility = View.GONE
                // Selection state, label and click action all come from isFollow. For example,
                // isFollow true gives a selected button labelled unfollow whose click sends
                // "unfollow".
                itemView.findViewById<AppCompatButton>(R.id.btn_follow_in_list).isSelected =
                    follow.isFollow
                itemView.findViewById<AppCompatButton>(R.id.btn_follow_in_list).text =
                    if (follow.isFollow) itemView.context?.getString(R.string.unfollow)
                    else itemView.context?.getString(R.string.follow)

                // The action is fixed when the row is bound. If isFollow changes, the click sends
                // the old action until the row is bound again.
                val followBtnClick = FollowClickListener(
                    follow,
                    if (follow.isFollow) "unfollow" else "follow",
                    this,
                    position
                )
                itemView.findViewById<AppCompatButton>(R.id.btn_follow_in_list)
                    .setOnClickListener(followBtnClick)
            } else {
                // In followers mode the remove button is always shown. Whether the follow label
                // shows is decided by isFollow below.
                itemView.findViewById<AppCompatButton>(R.id.btn_follow_in_list).visibility = View.GONE
                itemView.findViewById<AppCompatButton>(R.id.btn_remove_in_list).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.follower_follow_button).visibility = View.VISIBLE
                itemView.findViewById<AppCompatButton>(R.id.btn_remove_in_list)
                    .setOnClickListener(RemoveClickListener(follow, this, position))

                // This overrides the VISIBLE set just above, so this branch decides whether the
                // label is shown.
                if (follow.isFollow) {
                    itemView.findViewById<TextView>(R.id.follower_follow_button).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.follower_follow_button).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.follower_follow_button).text =
                        itemView.context?.getString(R.string.follow)
                    itemView.findViewById<TextView>(R.id.follower_follow_button)
                        .setOnClickListener(FollowButtonClickListener(follow, this, position))
                }
            }
        }

        inner class FollowClickListener(
            private val follower: FollowersTable,
            private val action: String,
            private val holder: FollowerViewHolder,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Follow and unfollow clicks always pass remove = false.
                eventClicked(follower, action, false)
            }
        }

        inner class RemoveClickListener(
            private val follower: FollowersTable,
            private val holder: FollowerViewHolder,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is the only listener that passes remove = true, together with the action
                // "remove".
                eventClicked(follower, "remove", true)
            }
        }

        inner class FollowButtonClickListener(
            private val follower: FollowersTable,
            private val holder: FollowerViewHolder,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                eventClicked(follower, "follow", false)
            }
        }

    }

    override fun getItemCount(): Int {
        return followers.size
    }

    override fun onBindViewHolder(holder: FollowerViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_following_followers, parent, false)
        return FollowerViewHolder(view)
    }

    /**
     * Replaces the rows and animates only the differences between the old and new contents.
     */
    fun updateFollowers(newList: ArrayList<FollowersTable>) {
        // The diff must be computed before clear(), because the callback's oldList is this same
        // followers object. Clearing first would make the diff compare the new list against
        // itself.
        val diffCallback = FollowersDiffCallback(this.followers, newList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        followers.clear()
        followers.addAll(newList)
        // Dispatch comes after the list is refilled, so rebinds triggered by the updates read the
        // new rows.
        diffResult.dispatchUpdatesTo(this)
    }

    class FollowersDiffCallback(
        private val oldList: ArrayList<FollowersTable>,
        private val newList: ArrayList<FollowersTable>
    ) : DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Row identity uses FollowersTable equality, whatever equals defines for it.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Content comparison looks only at isFollow. A change to another field of a row judged
            // the same does not trigger a rebind.
            return oldList[oldItemPosition].isFollow == newList[newItemPosition].isFollow
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }
}
