/*
 * Renders chat messages in two row layouts, one for the current user and one for others, and loads
 * each sender's profile picture with Glide. getItemViewType picks the layout from the attachment
 * type and sender id. onCreateViewHolder inflates the matching holder, and onBindViewHolder casts
 * back to it by the same type, so all three must agree on the two type constants.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.chat.WatchAndChatMessage
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.vanniktech.emoji.EmojiTextView
import app.res.id.ResourceIds
import java.net.URLEncoder

/**
 * These view type values are returned by getItemViewType and checked again when holders are
 * created and bound.
 */
const val MESSAGE_TYPE_SELF = 1
const val MESSAGE_TYPE_OTHER = 2

class ChatAdapter(
    val requestManager: RequestManager,
    context: Context?,
    listener: (WatchAndChatMessage, type: String) -> Unit,
) : ThrottledListAdapter<WatchAndChatMessage, RecyclerView.ViewHolder>(MessageDiffCallback()) {

    /**
     * Handed to the base adapter to compare old and new entries. areItemsTheSame compares whole
     * messages with equality, while areContentsTheSame compares only messageId.
     */
    class MessageDiffCallback : DiffUtil.ItemCallback<WatchAndChatMessage>() {

        override fun areItemsTheSame(oldItem: WatchAndChatMessage, newItem: WatchAndChatMessage): Boolean {
            return oldItem == newItem
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: WatchAndChatMessage, newItem: WatchAndChatMessage): Boolean {
            return oldItem.messageId == newItem.messageId
        }

    }

    inner class SelfMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            itemView.apply {
                findViewById<EmojiTextView>(ResourceIds.tv_message_WnC_layout_self_bodyText).text =
                    watchAndChatMessage.body
                // Inside apply, context is the item view's own context. The image URL is the
                // session's thumbnail prefix followed by the URL-encoded sender id, so an id such
                // as "a b" becomes "a+b". The session's glide signature is passed, or "c_t" when
                // none is set.
                if (context != null)
                    requestManager.loadUserImageWithContext(
                        findViewById<AppCompatImageView>(ResourceIds.iv_message_WnC_layout_self),
                        "${ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512}${URLEncoder.encode(watchAndChatMessage.senderId, "UTF-8")}",
                        R.drawable.ic_placeholder_profile,
                        ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                        context
                    )
            }
        }
    }

    inner class OtherMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(watchAndChatMessage: WatchAndChatMessage) {
            itemView.apply {
                // Shows the sender's first name followed by a colon above the message body.
                findViewById<EmojiTextView>(ResourceIds.tv_message_WnC_layout_other_name).text =
                    "${watchAndChatMessage.name.getFirstName()}:"
                findViewById<EmojiTextView>(ResourceIds.tv_message_WnC_layout_other_bodyText).text =
                    watchAndChatMessage.body
                if (context != null)
                    requestManager.loadUserImageWithContext(
                        findViewById<AppCompatImageView>(ResourceIds.iv_message_WnC_layout_other),
                        "${ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512}${URLEncoder.encode(watchAndChatMessage.senderId, "UTF-8")}",
                        R.drawable.ic_placeholder_profile,
                        ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                        context
                    )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val viewType: Int
        val attachmentType = getItem(position)?.attachmentType
        // Only type 1 messages from another user use the other-message layout
        viewType = if (attachmentType != null && attachmentType == 1) {
            val messageFromUserId = getItem(position)?.senderId
            // When no onboarding user data exists, the literal "1234" is compared instead.
            val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "1234"
            // For example, attachmentType 1 from sender "x" while the session user is "y" gives
            // MESSAGE_TYPE_OTHER. An attachmentType of 2 or null always gives the self layout,
            // whoever sent the message.
            if (messageFromUserId == userId) {
                MESSAGE_TYPE_SELF
            } else
                MESSAGE_TYPE_OTHER
        } else
            MESSAGE_TYPE_SELF

        return viewType
    }


    /**
     * Any view type other than MESSAGE_TYPE_OTHER falls through to the self layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MESSAGE_TYPE_OTHER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_layout_room_chat_other, parent, false)
                OtherMessageViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_layout_room_chat_self, parent, false)
                SelfMessageViewHolder(view)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the type the holder was created with, so each cast matches the class
        // onCreateViewHolder built. A null item from getItem leaves the row unbound.
        when (holder.itemViewType) {
            MESSAGE_TYPE_OTHER -> {
                getItem(position)?.let { (holder as OtherMessageViewHolder).bind(it) }
            }
            MESSAGE_TYPE_SELF -> {
                getItem(position)?.let { (holder as SelfMessageViewHolder).bind(it) }
            }
        }
    }
}
