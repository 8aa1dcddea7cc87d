/*
 * Shows a fixed list of Interest entries in a RecyclerView. Each row inflates
 * profile_interests_view, and its holder writes the interest's value into a single TextView. The
 * adapter holds the list as a read-only val and cannot swap it, so the row count always follows
 * interests.size.
 */
package app.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.Interest

class InterestsAdapter2(private val interests: List<Interest>) :
    RecyclerView.Adapter<InterestsAdapter2.InterestViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InterestViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.profile_interests_view, parent, false)
        return InterestViewHolder(view)
    }

    override fun onBindViewHolder(holder: InterestViewHolder, position: Int) {
        val interest = interests[position]
        holder.bind(interest)
    }

    override fun getItemCount(): Int {
        return interests.size
    }

    inner class InterestViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(interest: Interest) {
            // The TextView is looked up on every bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.textView_profileInterestsView_interestText).text =
                interest.value
        }
    }
}
