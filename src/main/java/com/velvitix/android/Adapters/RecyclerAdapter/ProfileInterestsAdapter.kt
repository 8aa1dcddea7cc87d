package com.velvitix.android.Adapters.RecyclerAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.Interest

class ProfileInterestsAdapter(
    val interests: List<Interest>
) : RecyclerView.Adapter<ProfileInterestsAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(
            interest: Interest
        ) {
            // The text view is looked up again on every bind instead of being kept in the holder.
            itemView.findViewById<TextView>(R.id.textView_profileInterestsView_interestText).text = interest.value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(com.velvitix.android.R.layout.profile_interests_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return interests.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(interests[position])
    }

}
