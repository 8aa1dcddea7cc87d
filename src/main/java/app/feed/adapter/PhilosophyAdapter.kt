/*
 * Shows each philosophy as a pair of options taken from value[0] and value[1]. The option whose
 * number equals index is marked selected and drawn in white. A null index counts as -1, so neither
 * option is selected. When editable, tapping an option reports the row position and 0 or 1 to the
 * listener, and the adapter does not change index itself. When not editable, no listeners are set
 * and the row gets a grey background drawable.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy

class PhilosophyAdapter(
    val context:Context?,
    val philosophies:List<MyPhilosophy>,
    val editable:Boolean,
    val listener:(position:Int, textViewClicked:Int) -> Unit

) :RecyclerView.Adapter<PhilosophyAdapter.PhilosophyViewHolder>() {

    inner class PhilosophyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind (position: Int) {
            val philosophy = philosophies[position]
            val textViewOne:TextView = itemView.findViewById(R.id.textView_editProfilePhilosophyView_one)
            // A null value list gives null text, but a list with fewer than two entries makes
            // get(1) below throw IndexOutOfBoundsException.
            textViewOne.text = philosophy.value?.get(0)
            textViewOne.isSelected = (philosophy.index?:-1) == 0
            // With a null context, the text colors are not set at all.
            if(context!=null) {
                if ((philosophy.index?:-1) == 0)
                    textViewOne.setTextColor(context.resources.getColor(android.R.color.white))
                else
                    textViewOne.setTextColor(context.resources.getColor(R.color.chat_header_textColor))
            }

            // editable is fixed for each adapter, so a recycled view never holds a listener when
            // editing is off.
            if(editable)
                textViewOne.setOnClickListener {
                    listener(position, 0)
                }

            val textViewTwo:TextView = itemView.findViewById(R.id.textView_editProfilePhilosophyView_two)
            textViewTwo.text = philosophy.value?.get(1)
            textViewTwo.isSelected = (philosophy.index?:-1) == 1

            if(context!=null) {
                if ((philosophy.index?:-1) == 1)
                    textViewTwo.setTextColor(context.resources.getColor(android.R.color.white))
                else
                    textViewTwo.setTextColor(context.resources.getColor(R.color.chat_header_textColor))
            }

            if(editable)
                textViewTwo.setOnClickListener {
                    listener(position, 1)
                }

            // The background is set only when not editable. Editable rows keep the layout's
            // default background.
            if(!editable) {
                val linearLayout: LinearLayout =
                    itemView.findViewById(R.id.linear_layout_philosophy)
                linearLayout.setBackgroundResource(R.drawable.circular_end_solid_grey)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhilosophyViewHolder {
        return PhilosophyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.edit_profile_philosophy_view, parent, false))
    }

    override fun getItemCount(): Int {
        return philosophies.size
    }

    override fun onBindViewHolder(holder: PhilosophyViewHolder, position: Int) {
        holder.bind(position)
    }
}
