/*
 * Shows call time options as selectable text rows, and a tap leaves only the tapped option
 * selected. Each row reads callTime by position, shows its value and mirrors its selected flag in
 * the view's selected state. The click handler rewrites the flags on the shared list, redraws
 * every row and then runs the clicked callback.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.CallTimeOption
import app.res.id.ResourceIds
import com.velvitix.android.R

class ScheduleAdapter(context: Context?, val callTime: List<CallTimeOption>, val clicked: () -> Unit) :
    RecyclerView.Adapter<ScheduleAdapter.CallTimeViewHolder>() {

    override fun onBindViewHolder(holder: CallTimeViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallTimeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_call, parent, false)
        return CallTimeViewHolder(view)
    }

    override fun getItemCount(): Int = callTime.size

    inner class CallTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) = with(itemView) {
            val item = callTime[position]

            findViewById<TextView>(ResourceIds.tv_scheduleItem_callTime).text = item.value
            // The selected state follows the option's flag, so the list holds the selection and
            // the view only reflects it.
            findViewById<TextView>(ResourceIds.tv_scheduleItem_callTime).isSelected = item.selected

            // Selecting one time deselects all the others.
            findViewById<TextView>(ResourceIds.tv_scheduleItem_callTime).setOnClickListener {
                // Example with three options and a tap at index 1: the flags become false, true,
                // false.
                callTime.forEachIndexed { index, option -> option.selected = adapterPosition == index }
                // Refreshes every row, because both the old and the new selection change their
                // appearance.
                notifyDataSetChanged()
                clicked.invoke()
            }
        }
    }

}
