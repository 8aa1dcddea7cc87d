/*
 * Lists the names from the language ArrayList, one TextView per row, and reports a tap to
 * languageClicked as the row's index. ViewHolder is an inner class, so it reads the adapter's own
 * list, and getItemCount follows that list's size.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.DataModels.Language
import com.velvitix.android.R

class LanguageAdapter(
    val context: Context?,
    val language: ArrayList<Language>,
    val languageClicked: (Int) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(
            R.layout.settings_language_list, parent, false
        )
        return ViewHolder(view)
    }

    /**
     * The size is read from the list on every call, so after the caller adds or removes entries, a
     * notify call is needed for the RecyclerView to match.
     */
    override fun getItemCount(): Int {
        return language.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The TextView is looked up again on each bind. The click reports the position captured at
         * bind time, so if the list changes without a rebind, the index can point at a different
         * language.
         */
        fun bindItem(position: Int) {
            itemView.findViewById<TextView>(R.id.textView_settingLanguage_interestText).apply {
                text = (language[position].language)
                setOnClickListener {
                    languageClicked.invoke(position)
                }
            }

        }
    }
}
