/*
 * Shows each Interest as a tappable text chip, styled from its selected flag. A selected chip gets
 * isSelected and white text, and the others get the chat header color. A tap only reports the row
 * position through interestClicked. The adapter never changes the selected flag itself, so the
 * caller must update the list and notify the adapter for the change to show.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.Interest

class EditProfileInterestsAdapter(
    val context: Context?,
    val interests: List<Interest>,
    val interestClicked: (Int) -> Unit,
) :
    RecyclerView.Adapter<EditProfileInterestsAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up the TextView again on every bind and restyles it fully, because RecyclerView
         * reuses views across positions.
         */
        fun bindItem(position: Int) {
            val tv = itemView.findViewById<TextView>(R.id.textView_editProfileInterestsView_interestText)
            val interest = interests[position]
            tv.text = interest.value
            tv.isSelected = interest.selected

            // With a null context the color step is skipped, but the text and isSelected are still
            // set.
            if(context != null) {
                if(interest.selected) {
                    tv.setTextColor(context.resources.getColor(android.R.color.white))
                } else {
                    tv.setTextColor(context.resources.getColor(R.color.chat_header_textColor))
                }
            }
            // The listener captures the position from this bind and is replaced on every rebind.
            tv.setOnClickListener { interestClicked(position) }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.edit_profile_interest_view, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return interests.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(position)
    }
}
