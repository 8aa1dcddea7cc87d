/*
 * Shows a chat-style list that always starts with a date header row, followed by one row per list
 * entry. Data entries become feed cards and String entries become plain message rows. Adapter
 * positions are one ahead of list indices, so position p shows list[p - 1], and getItemViewType,
 * getItemCount and onBindViewHolder all depend on that offset. The header's date comes from the
 * first entry's createdAt.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.Utils.setCustomDrawable
import com.velvitix.android.Utils.showTime
import com.velvitix.android.data.remote.feed.getFeeds.response.Data

import java.util.ArrayList

class ChatFeedRequestAdapter(val context: Context, val list: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view-type codes returned by getItemViewType and switched on in
     * onCreateViewHolder. Any code other than the header and text values falls back to a feed row.
     */
    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_FEEDS = 0
        const val TYPE_TEXT = 2
    }

    inner class FeedsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(data: Data) = with(itemView) {
            val questionTextView =
                findViewById<TextView>(R.id.textView_chatFeedsRecyclerView_questionText)
            // A feed item without a question hides the question line. The line is made visible
            // again when a recycled view binds an item that has one.
            if (data.questionText != null) {
                questionTextView.text = data.questionText
                questionTextView.visibility = View.VISIBLE
            } else {
                questionTextView.visibility = View.GONE
            }
            val feedTextView =
                findViewById<TextView>(R.id.textView_chatFeedsRecyclerView_feedsText)
            feedTextView.text = data.feedText
            val parentContainer =
                findViewById<ConstraintLayout>(R.id.constraintLayout_chatFeedsRecyclerView_parentContainer)
            // The card background comes from the item's media colour code through
            // setCustomDrawable.
            parentContainer.setCustomDrawable(data.mediaData.colorCode, false)
        }
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(text: String) {
            val bodyText = itemView.findViewById<TextView>(R.id.textView_messageSelfLayout_bodyText)
            bodyText.text = text
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(data: Data) {
            val dateText = itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_date)
            // showTime turns createdAt into the header text, using the adapter's context.
            dateText.text = showTime(data.createdAt, context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.message_header_layout, parent, false)
            )
            TYPE_TEXT -> TextViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.message_self_layout, parent, false)
            )
            else -> FeedsViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.chat_feeds_recycler_background, parent, false)
            )
        }
    }

    // One extra row for the date header at position 0
    override fun getItemCount(): Int = list.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                val isData = list.firstOrNull() is Data
                // The header reads list[0] as Data, so a non-empty list must start with a feed
                // item; a leading String throws here. An empty list leaves the header unbound.
                if (list.isNotEmpty()) holder.bindItem(list[0] as Data)
            }
            is FeedsViewHolder -> holder.bindItem(list[position - 1] as Data)
            is TextViewHolder -> holder.bindItem(list[position - 1] as String)
        }
    }

    /**
     * For list [feedData, "hi"], position 0 gives TYPE_HEADER, position 1 reads list[0] and gives
     * TYPE_FEEDS, and position 2 reads list[1] and gives TYPE_TEXT. Any non-Data entry counts as
     * text, and onBindViewHolder then casts it to String.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else if (list[position - 1] is Data) {
            TYPE_FEEDS
        } else {
            TYPE_TEXT
        }
    }

}
