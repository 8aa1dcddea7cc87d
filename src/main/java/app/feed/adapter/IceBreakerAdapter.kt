/*
 * Shows ice-breaker prompts as an endlessly repeating list of coloured cards, and reports the
 * tapped prompt and its colour to the listener. getItemCount makes the list effectively unbounded
 * whenever there is any text. onBindViewHolder folds each adapter position back to a valid text
 * index. The holder then picks a colour by cycling through the colour list on its own count.
 */
package app.feed.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.icebreaker.IceBreakerResponse
import app.icebreaker.IceBreakerText
import com.velvitix.android.R

class IceBreakerAdapter constructor(
        val getIceBreakerResponse: IceBreakerResponse,
        val listener: (iceBreakerText: IceBreakerText, iceBreakerColor: String) -> Unit
) : RecyclerView.Adapter<IceBreakerAdapter.IceBreakerViewHolder>() {

    /**
     * With 3 texts, position 7 binds index 7 % 3 = 1. Positions below the size are passed
     * unchanged.
     */
    override fun onBindViewHolder(holder: IceBreakerViewHolder, position: Int) {

        // positions past the end wrap around to the start of the list
        if (position < getIceBreakerResponse.text.size)
            holder.bind(position)
        else
            holder.bind(position % getIceBreakerResponse.text.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IceBreakerViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.icebreaker_recycler_template, parent, false)
        return IceBreakerViewHolder(itemView)
    }

    // endless list whenever there is at least one ice breaker
    override fun getItemCount(): Int {
        return if (getIceBreakerResponse.text.isNotEmpty()) {
            Int.MAX_VALUE
        } else {
            0
        }
    }

    inner class IceBreakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iceBreakerText = itemView.findViewById<TextView>(R.id.textView_iceBreakerTemplate_templates)
        private val cardView = itemView.findViewById<CardView>(R.id.cardView_cardStackLayout_Container)

        /**
         * position is already a valid text index here. Colours cycle by their own count, so with 3
         * texts and 2 colours, text 2 gets colour 0. The colour list must be non-empty, because a
         * modulo by zero throws, and each entry must parse with Color.parseColor or it throws
         * IllegalArgumentException.
         */
        fun bind(position: Int) {
            // Set again on every bind, so a recycled card reports its current prompt.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.invoke(getIceBreakerResponse.text[position], getIceBreakerResponse.color[position % getIceBreakerResponse.color.size])
                }
            })
            iceBreakerText.text = getIceBreakerResponse.text[position].text
            cardView.setCardBackgroundColor(Color.parseColor(getIceBreakerResponse.color[position % getIceBreakerResponse.color.size]))
        }
    }
}
