/*
 * Shows a row of day-streak cells, one for each Int in the list. Each Int is the reward shown as
 * "+value", and the position gives the label "Day n". The position also decides which connector
 * lines a cell shows. Cells before currentDay are drawn as claimed, with a tick and a selected
 * reward label. onBindViewHolder only looks up the value and hands it to
 * DayStreakViewHolder.bindDay, which does all the view work.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import kotlinx.android.extensions.LayoutContainer

class DayStreakAdapter(
    mContext: Context, private var arrayList: ArrayList<Int>, private val currentDay: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class DayStreakViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindDay(value: Int, position: Int) {
            // The connector layout assumes seven cells: position 0 shows no line, position 6 shows
            // only the left half line, and every other position shows the full line, including any
            // positions past 6.
            if (0==position) {
                containerView.findViewById<View>(R.id.half_line_right).visibility = View.GONE
                containerView.findViewById<View>(R.id.half_line_left).visibility = View.GONE
                containerView.findViewById<View>(R.id.full_line).visibility = View.GONE

            } else if (6 == position) {
                containerView.findViewById<View>(R.id.half_line_right).visibility = View.GONE
                containerView.findViewById<View>(R.id.half_line_left).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.full_line).visibility = View.GONE
            } else {
                containerView.findViewById<View>(R.id.half_line_right).visibility = View.GONE
                containerView.findViewById<View>(R.id.half_line_left).visibility = View.GONE
                containerView.findViewById<View>(R.id.full_line).visibility = View.VISIBLE
            }


            // currentDay counts the days already claimed. For example, with currentDay 3,
            // positions 0 to 2 (Day 1 to Day 3) show a tick, and Day 4 onward show their day label
            // instead. Both branches set every affected view because holders are reused for other
            // positions.
            if (position < currentDay){
                containerView.findViewById<TextView>(R.id.tvf_day_count).visibility = View.GONE
                containerView.findViewById<AppCompatImageView>(R.id.ivf_tick).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tvf_claim_day).isSelected = true
            }else{
                containerView.findViewById<TextView>(R.id.tvf_day_count).visibility = View.VISIBLE
                containerView.findViewById<AppCompatImageView>(R.id.ivf_tick).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tvf_claim_day).isSelected = false
            }

            containerView.findViewById<TextView>(R.id.tvf_claim_day).text = "+$value"
            containerView.findViewById<TextView>(R.id.tvf_day_count).text = "Day ${position + 1}"

        }


    }

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates DayStreakViewHolder.
        val dayHolder: DayStreakViewHolder = holder as DayStreakViewHolder
        val value = arrayList[position]
        dayHolder.bindDay(value,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DayStreakViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_first_last_day, parent, false)
        )
    }
}
