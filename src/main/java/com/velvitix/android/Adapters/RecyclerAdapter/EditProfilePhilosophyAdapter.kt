/*
 * Shows each MyPhilosophy row as a pair of options, value[0] and value[1], with item.index naming
 * the chosen one. Each option's isSelected and color come only from that index, so at most one of
 * the two is highlighted. A tap sends the row position and the option number, 0 or 1, to the
 * listener. The adapter never updates index itself, so the caller must change the data and notify
 * the adapter.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy

class EditProfilePhilosophyAdapter(
    val context: Context?,
    val myPhilosophy: List<MyPhilosophy>,
    val listener: (Int, Int) -> Unit
) :
    RecyclerView.Adapter<EditProfilePhilosophyAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItem(position: Int) {
            val item = myPhilosophy[position]
            val textViewOne =
                itemView.findViewById<TextView>(R.id.textView_editProfilePhilosophyView_one)

            // Needs value to hold at least two entries, or reading value[1] below throws
            // IndexOutOfBoundsException.
            textViewOne.text = item.value[0]
            // If index is 1, this option stays unselected with chat header text, and option two is
            // selected with white text. An index outside 0 and 1, such as -1, leaves both options
            // unselected.
            textViewOne.isSelected = item.index == 0
            if (context != null) {
                if (item.index != 0) {
                    textViewOne.setTextColor(context.resources.getColor(R.color.chat_header_textColor))
                } else {
                    textViewOne.setTextColor(context.resources.getColor(android.R.color.white))
                }
            }
            // The option numbers 0 and 1 match the value indexes, so the caller can read
            // value[option] directly.
            textViewOne.setOnClickListener { listener(position, 0) }


            val textViewTwo =
                itemView.findViewById<TextView>(R.id.textView_editProfilePhilosophyView_two)
            textViewTwo.text = item.value[1]
            textViewTwo.isSelected = item.index == 1
            if (context != null) {
                if (item.index != 1) {
                    textViewTwo.setTextColor(context.resources.getColor(R.color.chat_header_textColor))
                } else {
                    textViewTwo.setTextColor(context.resources.getColor(android.R.color.white))
                }
            }
            textViewTwo.setOnClickListener { listener(position, 1) }

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.edit_profile_philosophy_view, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return myPhilosophy.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(position)
    }
}
