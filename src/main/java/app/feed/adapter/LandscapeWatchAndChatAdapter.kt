/*
 * Shows watch-and-chat messages for the landscape layout, one line each, with the sender's first
 * name in bold. Items are read through getItem from ThrottledListAdapter, which is built with the
 * DiffUtil callback defined here. onBindViewHolder skips null items and hands the rest to
 * WatchAndChatViewHolder.bind. There, attachmentType picks a chat line, a joined or left notice, a
 * fixed admin notice, or empty text.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.chat.WatchAndChatMessage
import com.velvitix.android.R
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.makeBoldSpan

class LandscapeWatchAndChatAdapter : ThrottledListAdapter<WatchAndChatMessage, RecyclerView.ViewHolder>(
    WatchAndChatDiffCallback()
) {
    inner class WatchAndChatViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView){

        @SuppressLint("SetTextI18n")
        fun bind(watchAndChatMessage: WatchAndChatMessage){

            val textViewBody: TextView = itemView.findViewById(R.id.tv_watch_and_chat_text)

            // attachmentType picks the line to show. Any value other than 1, 2, 3, 4 or 8 clears
            // the text, so a recycled row does not keep what it last displayed.
            when(watchAndChatMessage.attachmentType) {
                1 -> {
                    // The bold span runs from 0 to the length of the first name, so only the name
                    // prefix is bold. For example, if getFirstName gives "Ana" and the body is
                    // "hi", the text is "Ana : hi " with characters 0 to 3 in bold.
                    val name = StringBuilder(watchAndChatMessage.name.getFirstName())
                    name.append(" : " + watchAndChatMessage.body + " ")
                    textViewBody.text =
                        makeBoldSpan(name, 0, watchAndChatMessage.name.getFirstName().length)
                }
                // Types 2 and 8 give the same "has joined" line.
                2,8 -> {
                    val name = StringBuilder(watchAndChatMessage.name.getFirstName())
                    name.append(" has joined")
                    textViewBody.text =
                        makeBoldSpan(name, 0, watchAndChatMessage.name.getFirstName().length)
                }
                3 -> {
                    val name = StringBuilder(watchAndChatMessage.name.getFirstName())
                    name.append(" has left")
                    textViewBody.text =
                        makeBoldSpan(name, 0, watchAndChatMessage.name.getFirstName().length)
                }
                4 -> {
                    // Type 4 uses fixed text and does not read the message's name.
                    textViewBody.text = "Admin has Left"
                }
                else -> {
                    textViewBody.text = ""
                }
            }
        }
    }

    class WatchAndChatDiffCallback : DiffUtil.ItemCallback<WatchAndChatMessage>() {
        override fun areItemsTheSame(
            oldItem: WatchAndChatMessage,
            newItem: WatchAndChatMessage
        ): Boolean {
            // Items match only when they are fully equal, so any changed field makes DiffUtil
            // treat the message as a different item rather than an update.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: WatchAndChatMessage,
            newItem: WatchAndChatMessage
        ): Boolean {
            // This is called only for pairs that areItemsTheSame has found equal, and it compares
            // only the name.
            return oldItem.name == newItem.name
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val watchAndChatMessage: WatchAndChatMessage? = getItem(position)
        if (watchAndChatMessage!=null) {
            // The cast holds because onCreateViewHolder creates only this holder type.
            val resultViewHolder: WatchAndChatViewHolder = holder as WatchAndChatViewHolder
            resultViewHolder.bind(watchAndChatMessage)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WatchAndChatViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.message_layout_watch_and_chat_land, parent, false)
        )
    }
}
