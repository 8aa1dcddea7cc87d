/*
 * Shows a list of integers in a RecyclerView, one age_recycler_layout row per entry. Each holder
 * finds its text view once when created, and binding reads the list by position.
 */
package app.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R

class AgeAdapter(private val ageList: ArrayList<Int>) :
    RecyclerView.Adapter<AgeAdapter.AgeViewHolder>() {

    inner class AgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ageText: TextView = itemView.findViewById(R.id.textView_ageRecyclerView_age)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.age_recycler_layout, parent, false)
        return AgeViewHolder(view)
    }

    override fun onBindViewHolder(holder: AgeViewHolder, position: Int) {
        // The number is converted with toString, so 25 shows as "25" with no unit or formatting.
        holder.ageText.text = ageList[position].toString()

    }

    override fun getItemCount(): Int = ageList.size
}
