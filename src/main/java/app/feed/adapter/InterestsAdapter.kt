/*
 * Shows each interest's value as a selectable chip, with isSelected and the text color following
 * the item's selected flag. A tap only reports the position through interestClicked. The adapter
 * never changes the list, so the caller must update the flag and notify the adapter before the
 * chip changes.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.Interest

class InterestsAdapter(
    val context:Context?,
    val interests:List<Interest>,
    val interestClicked:(position:Int) -> Unit

) :RecyclerView.Adapter<InterestsAdapter.InterestViewHolder>() {
    inner class InterestViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind (position: Int) {
            val textViewInterest:TextView = itemView.findViewById(R.id.textView_editProfileInterestsView_interestText)

            textViewInterest.text = interests[position].value
            textViewInterest.isSelected = interests[position].selected
            // The else pairs with the inner if, so a non-null context gives white when the item is
            // selected and the header color otherwise. With a null context, the color is left as
            // the view last had it.
            if(context!=null)
                if(interests[position].selected)
                textViewInterest.setTextColor(context.resources.getColor(android.R.color.white))
            else
                textViewInterest.setTextColor(context.resources.getColor(R.color.chat_header_textColor))

            textViewInterest.setOnClickListener {
                // The position is captured at bind time.
                interestClicked(position)
            }

        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InterestViewHolder {
        return InterestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.edit_profile_interest_view, parent, false))
    }

    override fun getItemCount(): Int {
        return interests.size
    }

    override fun onBindViewHolder(holder: InterestViewHolder, position: Int) {
        holder.bind(position)
    }
}
