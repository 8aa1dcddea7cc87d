/*
 * Shows the messages list exactly as given and never changes it, so a deleted bookmark's row stays
 * until the caller supplies new data and notifies the adapter.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.DataModels.BookMark.BookMark
import com.velvitix.android.R

/**
 * The user's bookmarked messages: a tap on the text hands the bookmark to editBookMarkPopUp, the
 * remove icon hands its messageId to deleteBookMark.
 */
class UserBookMarkAdapter(
    val messages: List<BookMark>,
    val editBookMarkPopUp: (BookMark) -> Unit,
    val deleteBookMark: (String) -> Unit
) : RecyclerView.Adapter<UserBookMarkAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView_itemUserBookmark)
        val imageView: ImageView = view.findViewById(R.id.imageView_itemUserBookmark_remove)
    }

    /**
     * Rows are inflated without being attached to the parent, because RecyclerView adds them
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_bookmark, parent, false)
        )
    }

    /**
     * Both click listeners are set again on every bind, so a recycled holder never keeps the
     * callbacks of the row it showed before.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.text = messages[position].body
        holder.textView.setOnClickListener {
            // The tap reads messages at the position captured when the row was bound, not at the
            // time of the tap.
            editBookMarkPopUp(messages[position])
        }
        holder.imageView.setOnClickListener {
            deleteBookMark(messages[position].messageId)
        }
    }

    override fun getItemCount(): Int = messages.size

}
