/*
 * Fills one row per message of a single conversation with an avatar, a display name and the
 * message text. The one MessageObject passed in serves every row: its msg list sets the row count.
 * Its feedId, isChatOwner and isFeedAnon flags, with each message's isSender flag, decide whose
 * name and picture a row shows. Rows shown as the current user read from the session user details
 * in ServiceLocator. Rows shown as the other party read from the MessageObject. The rest get a
 * string-resource label and an avatar load with no sources.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.chat.messages.MessageObject
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadCircularImage

/**
 * The nullable context is used only for string labels; without it, labels fall back to an empty
 * string or null.
 */
class MessagesAdapter(
    private val requestManager: RequestManager,
    private val context: Context?,
    private val messageObj: MessageObject
) : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    /**
     * Picks a branch from the conversation flags and the message's isSender flag. For example,
     * with feedId set, isChatOwner true, isSender true and isFeedAnon true, the row shows the
     * current user's own picture and first name.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // Only NullPointerException is caught. It clears the row's name, avatar and message
        // text.
        try {
            // A non-null feedId marks a feed-linked conversation, where the anonymity flag is
            // consulted; the else branch handles plain chats and never reads isFeedAnon.
            if (messageObj.feedId != null) {
                if (messageObj.isChatOwner) {
                    if (messageObj.msg[position].isSender) {
                        // For the owner's own messages, an anonymous feed shows the real session
                        // picture and first name, while a non-anonymous feed shows only the sender
                        // label.
                        if (messageObj.isFeedAnon) {
                            requestManager.loadCircularImage(
                                holder.profileImage,
                                ServiceLocator.sessionComponent.userData?.userDetails?.profilePic,
                                ServiceLocator.sessionComponent.userData?.userDetails?.playerId,
                                ServiceLocator.sessionComponent.userData?.userDetails?.fbId
                            )
                            holder.senderName.text =
                                ServiceLocator.sessionComponent.userData?.userDetails?.name?.getFirstName()
                        } else {
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)
                            holder.senderName.text = context?.getString(R.string.sender) ?: ""
                        }
                    } else {
                        // Only image is tested, so playerId and fbId are passed along only when a
                        // picture value exists.
                        if (messageObj.image != null) {
                            requestManager.loadCircularImage(
                                holder.profileImage,
                                messageObj.image,
                                messageObj.playerId,
                                messageObj.fbId
                            )
                        } else {
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)
                        }
                        // Falls back from the MessageObject's full name to the creator label, then
                        // to an empty string when context is null; the name is not cut to a first
                        // name here.
                        holder.senderName.text =
                            messageObj.name ?: context?.getString(R.string.creator) ?: ""
                    }
                } else {
                    if (messageObj.msg[position].isSender) {
                        // A non-owner's own messages in an anonymous feed appear under the creator
                        // label with no picture, the reverse of the owner case above.
                        if (messageObj.isFeedAnon) {
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)
                            holder.senderName.text =
                                context?.getString(R.string.creator) ?: ""
                        } else {
                            requestManager.loadCircularImage(
                                holder.profileImage,
                                ServiceLocator.sessionComponent.userData?.userDetails?.profilePic,
                                ServiceLocator.sessionComponent.userData?.userDetails?.playerId,
                                ServiceLocator.sessionComponent.userData?.userDetails?.fbId
                            )
                            holder.senderName.text =
                                ServiceLocator.sessionComponent.userData?.userDetails?.name?.getFirstName()
                        }
                    } else {
                        if (messageObj.image != null) {
                            requestManager.loadCircularImage(
                                holder.profileImage,
                                messageObj.image,
                                messageObj.playerId,
                                messageObj.fbId
                            )
                        } else {
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)
                        }
                        // Same fallback chain as the owner branch, but it ends at the friend
                        // label.
                        holder.senderName.text =
                            messageObj.name ?: context?.getString(R.string.friend) ?: ""
                    }
                }
            } else {
                if (messageObj.isChatOwner) {
                    if (messageObj.msg[position].isSender) {
                        // The name is the generic "sender" label, and the avatar loads with no
                        // image source.
                        requestManager.loadCircularImage(holder.profileImage, null, null, null)
                        holder.senderName.text =
                            context?.getString(R.string.sender) ?: ""
                    } else {
                        // Unlike the feed branches, image is not checked for null; all three
                        // MessageObject values are passed as they are.
                        requestManager.loadCircularImage(
                            holder.profileImage,
                            messageObj.image,
                            messageObj.playerId,
                            messageObj.fbId
                        )
                        // With no context the whole expression is null, which the TextView shows
                        // as empty text.
                        holder.senderName.text = messageObj.name?.getFirstName()
                            ?: context?.getString(R.string.friend)
                    }
                } else {
                    // In a plain chat, a non-owner's own messages use the session user details,
                    // and the other side gets the sender label with no picture.
                    if (messageObj.msg[position].isSender) {
                        requestManager.loadCircularImage(
                            holder.profileImage,
                            ServiceLocator.sessionComponent.userData?.userDetails?.profilePic,
                            ServiceLocator.sessionComponent.userData?.userDetails?.playerId,
                            ServiceLocator.sessionComponent.userData?.userDetails?.fbId
                        )
                        holder.senderName.text =
                            ServiceLocator.sessionComponent.userData?.userDetails?.name?.getFirstName()
                    } else {
                        requestManager.loadCircularImage(holder.profileImage, null, null, null)
                        holder.senderName.text =
                            context?.getString(R.string.sender) ?: ""
                    }
                }
            }

            // The body is set after the avatar and name, so an exception thrown earlier skips it
            // and leaves the catch block to clear the text.
            holder.messageText.text = messageObj.msg[position].message
        } catch (e: NullPointerException) {
            // All three views are cleared so a recycled holder does not keep the previous row's
            // content.
            holder.senderName.text = null
            holder.messageText.text = null
            requestManager.clear(holder.profileImage)
        } // missing message data clears the row
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.messages_recycler_layout, parent, false)
        )

    /**
     * An empty msg list shows no rows, so onBindViewHolder is never called.
     */
    override fun getItemCount(): Int = messageObj.msg.size

    /**
     * The views are looked up once per holder; if an id is missing from messages_recycler_layout,
     * assigning null to these non-null vals throws when the holder is built.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val senderName: TextView =
            itemView.findViewById(R.id.textview_messageRecycler_name)
        val messageText: TextView =
            itemView.findViewById(R.id.textView_messageRecyclerView_message)
        val profileImage: AppCompatImageView =
            itemView.findViewById(R.id.imageView_messageRecycler_profileImage)
    }
}
