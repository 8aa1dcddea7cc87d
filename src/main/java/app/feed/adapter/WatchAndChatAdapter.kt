/*
 * Renders a watch-and-chat message stream in a RecyclerView, with one of five row layouts per
 * message. getItemViewType maps each message's attachmentType and sender to a view type.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the holder back
 * by its itemViewType before binding the item. Message rows load sender avatars from a URL built
 * from session data. Status rows show a bolded first name followed by a fixed phrase. Tapping
 * another user's message opens a popup whose choices are reported through listener as a
 * MemberAction event string.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.utils_new.chatevents.MemberAction
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.makeBoldSpan
import app.chat.WatchAndChatMessage
import com.vanniktech.emoji.EmojiTextView
import java.net.URLEncoder

class WatchAndChatAdapter(
    val requestManager: RequestManager,
    context: Context,
    val listener: (WatchAndChatMessage, String) -> Unit
) : ThrottledListAdapter<WatchAndChatMessage, RecyclerView.ViewHolder>(WatchAndChatDiffCallback()) {

    /**
     * Items are matched by messageId, so a message keeping its id is treated as the same row.
     * Contents are compared with equals, so any difference equals detects triggers a rebind.
     */
    class WatchAndChatDiffCallback : DiffUtil.ItemCallback<WatchAndChatMessage>() {
        override fun areItemsTheSame(oldItem: WatchAndChatMessage, newItem: WatchAndChatMessage): Boolean {
            return oldItem.messageId == newItem.messageId
        }

        override fun areContentsTheSame(oldItem: WatchAndChatMessage, newItem: WatchAndChatMessage): Boolean {
            return oldItem == newItem
        }
    }

    // View types: 1 own message, 2 other's message, 3 joined, 4 left, 5 admin
    override fun getItemViewType(position: Int): Int {
        val currentItem = getItem(position)

        // A null item gives a null attachmentType and falls to the else branch, so it gets the
        // own-message type.
        when (currentItem?.attachmentType) {
            1 -> {
                // Elvis binds tighter than !=, so the sender is compared to the session user id,
                // or to a fixed fallback id when no user data is loaded. A different sender gives
                // type 2.
                if (currentItem.senderId != sessionComponent.onboardingData?.userData?.id ?: "1234") {
                    return 2
                }
                return 1
            }

            // Attachment types 2 and 8 both show as a joined row.
            2, 8 -> {
                return 3
            }

            3 -> {
                return 4
            }

            4 -> {
                return 5
            }

            else -> {
                // Any other attachment type falls back to the own-message layout.
                return 1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Switching on holder.itemViewType, rather than recomputing it from the item, keeps each
        // cast in line with the holder onCreateViewHolder built. A null item skips binding and
        // leaves the row's previous content.
        when (holder.itemViewType) {
            1 -> {
                getItem(position)?.let { (holder as SelfMessageViewHolder).bind(it) }
            }

            2 -> {
                getItem(position)?.let { (holder as OtherMessageViewHolder).bind(it) }
            }

            3 -> {
                getItem(position)?.let { (holder as JoinedStatusViewHolder).bind(it) }
            }

            4 -> {
                getItem(position)?.let { (holder as LeftStatusViewHolder).bind(it) }
            }

            5 -> {
                getItem(position)?.let { (holder as AdminStatusViewHolder).bind(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val layoutView =
                    LayoutInflater.from(parent.context).inflate(R.layout.message_layout_watch_and_chat_other, parent, false)
                OtherMessageViewHolder(layoutView)
            }

            // Joined and left rows share layout_text and differ only in the phrase their holders
            // append.
            3 -> {
                val layoutView =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_text, parent, false)
                JoinedStatusViewHolder(layoutView)
            }

            4 -> {
                val layoutView =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_text, parent, false)
                LeftStatusViewHolder(layoutView)
            }

            5 -> {
                val layoutView =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_admin_left_text, parent, false)
                AdminStatusViewHolder(layoutView)
            }

            else -> {
                // Type 1 and any unexpected type inflate the own-message layout.
                val layoutView =
                    LayoutInflater.from(parent.context).inflate(R.layout.message_layout_watch_and_chat_self, parent, false)
                SelfMessageViewHolder(layoutView)
            }
        }
    }

    inner class JoinedStatusViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            val attributedString = itemView.findViewById<TextView>(R.id.tv_watch_and_chat_user_status)
            // Example: if getFirstName returns "Ana", the text is "Ana has joined", with the span
            // from 0 to 3 passed to makeBoldSpan.
            val actionStatusBuilder = StringBuilder(watchAndChatMessage.name.getFirstName()).append(" has joined")
            attributedString.text = makeBoldSpan(actionStatusBuilder, 0, watchAndChatMessage.name.getFirstName().length)
        }
    }

    inner class LeftStatusViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            val attributedString = itemView.findViewById<TextView>(R.id.tv_watch_and_chat_user_status)
            val actionStatusBuilder = StringBuilder(watchAndChatMessage.name.getFirstName()).append(" has left")
            attributedString.text = makeBoldSpan(actionStatusBuilder, 0, watchAndChatMessage.name.getFirstName().length)
        }
    }

    inner class AdminStatusViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            val attributedString = itemView.findViewById<TextView>(R.id.tv_watch_and_chat_user_status)
            // The shared status view is hidden, and the bolded "is Admin" text goes into the
            // separate admin view instead.
            attributedString.visibility = View.GONE
            val actionStatusBuilder = StringBuilder(watchAndChatMessage.name.getFirstName()).append(" is Admin")
            val boldText = makeBoldSpan(actionStatusBuilder, 0, watchAndChatMessage.name.getFirstName().length)
            val adminView = itemView.findViewById<TextView>(R.id.tv_watch_and_chat_user_new_admin)
            adminView.setText(boldText)
        }
    }

    inner class OtherMessageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            val attributedString = itemView.findViewById<EmojiTextView>(R.id.tv_message_WnC_layout_other_bodyText)
            val userNameStr = watchAndChatMessage.name
            val builder = StringBuilder(userNameStr.getFirstName())
            // Two spaces separate the name from the body. Only the name's range, starting at 0, is
            // passed to makeBoldSpan, so the body stays plain.
            builder.append("  ${watchAndChatMessage.body}")
            attributedString.text = makeBoldSpan(builder, 0, userNameStr.getFirstName().length)
            itemView.context?.let {
                val imageView: AppCompatImageView = itemView.findViewById(R.id.iv_message_WnC_layout_other)
                // The avatar URL is the session's thumbnail base followed by the sender id
                // URL-encoded as UTF-8, so reserved characters in the id are escaped.
                val thumbnail =
                    sessionComponent.checkAppVersion?.thumbnailImage512 + URLEncoder.encode(
                        watchAndChatMessage.senderId,
                        "UTF-8"
                    )
                // The session's Glide signature, or a fixed fallback key when it is null, is
                // passed with the URL to loadUserImageWithContext.
                val user_image_key = sessionComponent.glideSignature ?: "c_t"
                requestManager.loadUserImageWithContext(
                    imageView,
                    thumbnail,
                    R.drawable.ic_placeholder_profile,
                    user_image_key,
                    it
                )
            }
            // Each tap on the row builds a fresh popup menu anchored to the tapped view.
            itemView.findViewById<LinearLayout>(R.id.constraintLayout_WnC_layout_other).setOnClickListener {
                itemView.context!!.let { context ->
                    val popup = PopupMenu(context, it)
                    popup.inflate(R.menu.watch_together)
                    // The remove item's visibility follows the admin flag. When room data or the
                    // flag is missing, the menu's own default visibility stays.
                    val isAdmin = sessionComponent.videoRoomData?.isAdmin
                    if (isAdmin != null) {
                        popup.menu.findItem(R.id.watch_together_remove).isVisible = isAdmin
                    }

                    // set listener for menu item action
                    popup.setOnMenuItemClickListener {
                        // Remove and send-request report the bound message and their event to
                        // listener, then dismiss. Any other item only dismisses and returns false
                        // to mark the click as unhandled.
                        when (it.itemId) {
                            R.id.watch_together_remove -> {
                                listener(watchAndChatMessage, MemberAction.REMOVE.event)
                                popup.dismiss()
                            }

                            R.id.watch_together_send_chat_request -> {
                                listener(watchAndChatMessage, MemberAction.SEND_REQUEST.event)
                                popup.dismiss()
                            }
                            else -> {
                                popup.dismiss()
                                return@setOnMenuItemClickListener false
                            }
                        }
                        return@setOnMenuItemClickListener true
                    }
                    popup.show()
                }
            }
        }
    }

    /**
     * Own messages show the body alone with no name, but load the avatar the same way as other
     * users' messages.
     */
    inner class SelfMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            val attributedString = itemView.findViewById<EmojiTextView>(R.id.tv_message_WnC_layout_self_bodyText)
            attributedString.text = watchAndChatMessage.body
            itemView.context?.let {
                val imageView: AppCompatImageView = itemView.findViewById(R.id.iv_message_WnC_layout_self)
                val thumbnail =
                    sessionComponent.checkAppVersion?.thumbnailImage512 + URLEncoder.encode(
                        watchAndChatMessage.senderId,
                        "UTF-8"
                    )
                val user_image_key = sessionComponent.glideSignature ?: "c_t"
                requestManager.loadUserImageWithContext(
                    imageView,
                    thumbnail,
                    R.drawable.ic_placeholder_profile,
                    user_image_key,
                    it
                )
            }
        }
    }
}
