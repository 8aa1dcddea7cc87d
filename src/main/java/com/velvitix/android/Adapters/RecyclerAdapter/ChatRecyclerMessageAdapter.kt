/*
 * Renders the rows of one chat conversation, one row for each entry in the message list held by
 * the given MessageObject. For each row, onBindViewHolder picks the sender's name label and
 * circular avatar from a fixed decision tree. The tree checks, in order, whether the conversation
 * has a feedId, whether the current user owns the chat, whether that row's message was sent by the
 * user and, in the feed case, whether the feed is anonymous. The user's own name and picture come
 * from sessionManager; the other party's come from the conversation object; otherwise a
 * string-resource label is shown.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.Utils.getFirstName
import com.velvitix.android.Utils.loadCircularImage
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MessageObject

/**
 * All conversation-level fields are shared by every row, and only each message's isSender flag
 * changes between rows. Because context is nullable, resource labels become null text when it is
 * absent.
 */
class ChatRecyclerMessageAdapter(val requestManager: RequestManager, val context: Context?, val messageObj: MessageObject) :
    RecyclerView.Adapter<ChatRecyclerMessageAdapter.ViewHolder>() {

    /**
     * The views are looked up once when the holder is created, so each rebind of a recycled row
     * reuses them instead of searching the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val senderName = itemView.findViewById<TextView>(R.id.textview_messageRecycler_name)
        val messageText = itemView.findViewById<TextView>(R.id.textView_messageRecyclerView_message)
        val profileImage = itemView.findViewById<ImageView>(R.id.imageView_messageRecycler_profileImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.messages_recycler_layout, parent, false)
    )

    /**
     * Each position therefore indexes the msg list directly in onBindViewHolder. An empty list
     * shows no rows.
     */
    override fun getItemCount(): Int = messageObj.msg.size

    /**
     * Every branch sets both the avatar and the name before the message text. A recycled row is
     * always fully overwritten, so nothing from a previous conversation partner stays on screen.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A NullPointerException anywhere below ends binding. It is logged and the row's
        // name, image and message text are cleared.
        try {
            // A non-null feedId selects the feed-conversation labels: "creator" and "friend".
            // Without a feedId, the branch below uses "sender" and "friend" instead.
            if (messageObj.feedId != null) {
                if (messageObj.isChatOwner) {
                    if (messageObj.msg[position].isSender) {
                        if (messageObj.isFeedAnon) {
                            requestManager.loadCircularImage(
                                holder.profileImage,
                                sessionManager.getUserData()?.userDetails?.profilePic,
                                sessionManager.getUserData()?.userDetails?.playerId,
                                sessionManager.getUserData()?.userDetails?.fbId
                            )
                            // getFirstName is applied to the user's own name in every branch that
                            // shows it. Only one branch below does the same for the other party's
                            // name.
                            holder.senderName.text = sessionManager.getUserData()?.userDetails?.name?.getFirstName()
                        } else {
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)
                            holder.senderName.text = context?.getString(R.string.sender)
                        }
                    } else {
                        // The image is checked here before loading. Otherwise three nulls are
                        // passed, which still goes through loadCircularImage so the recycled
                        // view's old picture is replaced.
                        if (messageObj.image != null)
                            requestManager.loadCircularImage(holder.profileImage, messageObj.image, messageObj.p1, messageObj.fbId)
                        else
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)

                        // The full conversation name is used as-is here, falling back to the
                        // "creator" label only when the name is null.
                        holder.senderName.text = messageObj.name ?: context?.getString(R.string.creator)
                    }
                } else {
                    if (messageObj.msg[position].isSender) {
                        if (messageObj.isFeedAnon) {
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)
                            holder.senderName.text = context?.getString(R.string.creator)
                        } else {
                            requestManager.loadCircularImage(
                                holder.profileImage,
                                sessionManager.getUserData()?.userDetails?.profilePic,
                                sessionManager.getUserData()?.userDetails?.playerId,
                                sessionManager.getUserData()?.userDetails?.fbId
                            )
                            holder.senderName.text = sessionManager.getUserData()?.userDetails?.name?.getFirstName()
                        }
                    } else {
                        if (messageObj.image != null)
                            requestManager.loadCircularImage(holder.profileImage, messageObj.image, messageObj.p1, messageObj.fbId)
                        else
                            requestManager.loadCircularImage(holder.profileImage, null, null, null)

                        holder.senderName.text = messageObj.name ?: context?.getString(R.string.friend)
                    }
                }
            } else {
                if (messageObj.isChatOwner) {
                    if (messageObj.msg[position].isSender) {
                        // This branch shows the "sender" label with no profile image.
                        requestManager.loadCircularImage(holder.profileImage, null, null, null)
                        holder.senderName.text = context?.getString(R.string.sender)
                    } else {
                        // Unlike the feed branches, this call passes image, p1 and fbId even when
                        // image is null.
                        requestManager.loadCircularImage(holder.profileImage, messageObj.image, messageObj.p1, messageObj.fbId)

                        // Here the name is shortened with getFirstName, and a null name falls back
                        // to the "friend" label.
                        if (messageObj.name != null) holder.senderName.text = messageObj.name.getFirstName()
                        else holder.senderName.text = context?.getString(R.string.friend)
                    }
                } else {
                    if (messageObj.msg[position].isSender) {
                        requestManager.loadCircularImage(
                            holder.profileImage,
                            sessionManager.getUserData()?.userDetails?.profilePic,
                            sessionManager.getUserData()?.userDetails?.playerId,
                            sessionManager.getUserData()?.userDetails?.fbId
                        )
                        holder.senderName.text = sessionManager.getUserData()?.userDetails?.name?.getFirstName()
                    } else {
                        requestManager.loadCircularImage(holder.profileImage, null, null, null)
                        holder.senderName.text = context?.getString(R.string.sender)
                    }
                }
            }
            // The text is set only after the label and avatar succeed. If an earlier line throws,
            // the catch block clears this text instead.
            holder.messageText.text = messageObj.msg[position].message
        } catch (exception: NullPointerException) {
            Log.e("ChatRecyclerMessageAdapter", "Could not bind message row $position", exception)
            holder.senderName.text = null
            holder.messageText.text = null
            // Clearing the Glide request cancels any load still in flight for this recycled
            // ImageView, so a late result cannot land on the wrong row.
            requestManager.clear(holder.profileImage)
        }
    }
}
