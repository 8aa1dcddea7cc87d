/*
 * Lists feeling strings as cards, of which at most one is highlighted. A tap stores that card's
 * position and a color picked at random from the response, passes both to the listener, and then
 * rebinds every row. Each bind then colors the card at the stored position and resets all other
 * cards to grey. selectedPosition and selectedColor are the only state shared between taps and
 * binds.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.feed.getFeelings.GetFeelingsResponse

class FeelingsRecyclerAdapter(
    val getFeelingsResponse: GetFeelingsResponse,
    val context: Context?,
    val listener: (Int?, String?) -> Unit
) : RecyclerView.Adapter<FeelingsRecyclerAdapter.ViewHolder>() {

    /**
     * Both stay null until the first tap, and the click listener always sets them together.
     */
    var selectedColor: String? = null
    var selectedPosition: Int? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val feelingsText: TextView =
            itemView.findViewById<TextView>(R.id.textView_feelingsRecyclerView_feelings)

        val cardContainer: CardView =
            itemView.findViewById<CardView>(R.id.cardView_feelingsRecyclerView_cardContainer)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.feelings_recycler_view, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return getFeelingsResponse.data.feelings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Set on every bind, so the captured position is the one from the latest bind.
        holder.itemView.setOnClickListener {
            selectedPosition = position
            // Each tap picks a color again, so tapping the highlighted card can change its color.
            // An empty color list makes random() throw NoSuchElementException.
            selectedColor = getFeelingsResponse.data.color.random()
            listener(selectedPosition, selectedColor)
            // Rebinding all rows is what returns the previously highlighted card to grey.
            notifyDataSetChanged()
        }
        holder.feelingsText.text = getFeelingsResponse.data.feelings[position]
        if (selectedColor != null) {
            if (selectedPosition != null) {
                if (position == selectedPosition!!) {

                    // parseColor accepts strings such as "#RRGGBB" and throws
                    // IllegalArgumentException on a string it cannot parse.
                    holder.cardContainer.setCardBackgroundColor(Color.parseColor(selectedColor))
                    holder.feelingsText.setTextColor(
                        context?.resources?.getColor(android.R.color.white)!!
                    )
                    // Returning early keeps the grey styling below from overwriting the highlight.
                    return
                }
            }
        }
        // Applies to every row before the first tap and to all unselected rows afterwards. Reused
        // views need this reset so they do not keep an old highlight.
        holder.cardContainer.setCardBackgroundColor(
            context?.resources?.getColor(R.color.color_grey)!!
        )
        holder.feelingsText.setTextColor(
            context.resources?.getColor(R.color.chat_header_textColor)!!
        )

    }
}
