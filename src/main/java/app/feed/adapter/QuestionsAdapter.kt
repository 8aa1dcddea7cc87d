/*
 * Lists preferred questions as checkboxes, showing each item's text and selected flag. Every user
 * toggle is reported to the listener as the item's code and the new checked state. The adapter
 * does not write that state back into questionsList.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.onboarding.model.PreferredQnAObject
import com.velvitix.android.R

class QuestionsAdapter(
    val questionsList: List<PreferredQnAObject>,
    val listener: ((String, Boolean) -> Unit)
): RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder>() {

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        holder.checkBox.text = questionsList[position].text
        // Clearing the listener before setting isChecked keeps the programmatic check on a
        // recycled holder from firing the previous binding's callback.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = questionsList[position].selected
        // A null code is reported as an empty string.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            listener(questionsList[position].code.orEmpty(), isChecked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.questions_recycler_item, parent, false)
        return QuestionViewHolder(view)
    }

    override fun getItemCount(): Int = questionsList.size

    inner class QuestionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.radioButton_questionsRecyclerViewItem_selector)
    }
}
