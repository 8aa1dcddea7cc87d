/*
 * Lists language options, shows a check mark on each checked entry and reports clicks to the
 * caller by position. The adapter reads and writes the languages list it was given, so checked
 * flags changed here stay in that list for the caller to see.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.LanguageOption
import com.velvitix.android.R

class LanguageAdapter(
    context: Context?, val languages: ArrayList<LanguageOption>,
    val multiSelect: Boolean,
    val languageClicked: (Int) -> Unit
) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bindLanguage(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.settings_language_list, parent, false
        )
        return LanguageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    inner class LanguageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindLanguage(position: Int) {
            itemView.findViewById<ImageView>(R.id.iv_checked).apply {
                // Unchecked rows use GONE rather than INVISIBLE, so the mark takes no space.
                if (languages[position].checked)
                    visibility = View.VISIBLE
                else
                    visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.textView_settingLanguage_interestText).text =
                languages[position].originalLanguage
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With multiSelect true, a click leaves exactly the clicked entry checked,
                    // clears all the others and redraws every row. With it false, no flags change
                    // here and only the callback runs.
                    if (multiSelect) {
                        languages.forEachIndexed { index, languageOption ->
                            languages[index].checked = position == index
                            notifyDataSetChanged()
                        }
                    }
                    // The callback gets the position captured when the row was bound.
                    languageClicked(position)
                }
            })
            itemView.findViewById<TextView>(R.id.textView_settingLanguage_Text).text =
                languages[position].language

        }
    }

}
