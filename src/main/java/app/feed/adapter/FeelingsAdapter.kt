/*
 * Shows each feeling string from the response as a card and keeps one selected card. Tapping a row
 * stores its position and a color picked at random from the response's color list, passes both to
 * the listener, then rebinds every row. When binding, the row that matches selectedPosition is
 * painted with the parsed color and white text, and every other row is reset to grey. The
 * selection is held in the adapter, so it survives view recycling.
 */
package app.feed.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.feelings.FeelingsResponse
import com.velvitix.android.R

class FeelingsAdapter(
    val feelingsResponse: FeelingsResponse,
    private val context: Context?,
    val listener: (position: Int?, color: String?) -> Unit
) : RecyclerView.Adapter<FeelingsAdapter.FeelingsViewHolder>() {

    /**
     * Both stay null until the first tap, so at first every row binds in the grey state.
     */
    var selectedPosition: Int? = null
    var selectedColor: String? = null

    inner class FeelingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val feelingsText:TextView = itemView.findViewById(R.id.textView_feelingsRecyclerView_feelings)
        val cardView:CardView = itemView.findViewById(R.id.cardView_feelingsRecyclerView_cardContainer)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeelingsViewHolder {
        return FeelingsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feelings_recycler_view, parent, false))
    }

    override fun getItemCount(): Int {
        return feelingsResponse.data.feelings.size
    }

    override fun onBindViewHolder(holder: FeelingsViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            selectedPosition = position
            // A new color is drawn on every tap, even a repeat tap on the same row. An empty color
            // list makes random() throw NoSuchElementException.
            selectedColor = feelingsResponse.data.color.random()
            listener(selectedPosition, selectedColor)
            // A full rebind is needed so the row that was selected before loses its highlight.
            notifyDataSetChanged()
        }
        holder.feelingsText.text = feelingsResponse.data.feelings[position]
        if(selectedColor!=null && selectedPosition!=null && selectedPosition!=null)
            if(position == selectedPosition!!) {
                // Color.parseColor throws IllegalArgumentException if the color string cannot be
                // parsed.
                holder.cardView.setCardBackgroundColor(Color.parseColor(selectedColor))
                holder.feelingsText.setTextColor(
                    context?.resources?.getColor(android.R.color.white) ?: throw NullPointerException()
                )
                return
            }

        // This reset is needed because a recycled view may still carry an earlier highlight.
        // Binding requires a non-null context.
        holder.cardView.setCardBackgroundColor(
            context?.resources?.getColor(R.color.color_grey)!!
        )
        holder.feelingsText.setTextColor(
            context.resources?.getColor(R.color.chat_header_textColor) ?: throw NullPointerException()
        )

    }
}
