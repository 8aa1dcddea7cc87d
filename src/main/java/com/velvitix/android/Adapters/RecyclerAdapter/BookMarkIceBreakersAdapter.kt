/*
 * Lists bookmark bodies as text rows. Tapping a row's text hands the whole BookMark at that
 * position to the listener. The row layout also has a remove icon, and this adapter hides it on
 * every bind.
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

class BookMarkIceBreakersAdapter(
    val list: List<BookMark>,
    val listener: (bookMark: BookMark) -> Unit
) : RecyclerView.Adapter<BookMarkIceBreakersAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView_itemBookmarkIcebreakers)
        val imageView: ImageView = view.findViewById(R.id.imageView_itemBookmarkIcebreakers_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bookmark_icebreakers, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Set to GONE on each bind, so no row in this list ever shows the remove icon.
        holder.imageView.visibility = View.GONE
        holder.textView.text = list[position].body
        // Only the text view gets a listener. The adapter sets none on the rest of the row, so
        // taps there are not reported.
        holder.textView.setOnClickListener {
            listener(list[position])
        }
    }

    override fun getItemCount(): Int = list.size

}
