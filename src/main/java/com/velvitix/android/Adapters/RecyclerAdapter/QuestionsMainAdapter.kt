package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.R
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.PreferredQnAObject

/**
 * One row per question group: headers[i] over a check box for each question of questions[i].
 * Ticking or unticking a box reports the question's code and its new state; the caller updates
 * the lists and refreshes the adapter.
 */
class QuestionsMainAdapter(
    val headers: List<String>,
    val questions: List<List<PreferredQnAObject>>,
    val context: Context?,
    val listener: (String, Boolean) -> Unit
) : RecyclerView.Adapter<QuestionsMainAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.questions_main_recycler_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = headers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.headerText.text = headers[position]
        // The boxes are rebuilt on every bind, so a recycled row shows only this group's questions.
        holder.questionsContainer.removeAllViews()
        questions[position].forEach { question ->
            val checkBox = CheckBox(holder.itemView.context)
            checkBox.text = question.text
            checkBox.isChecked = question.selected
            checkBox.setOnClickListener {
                listener.invoke(question.code, checkBox.isChecked)
            }
            holder.questionsContainer.addView(checkBox)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerText: TextView = itemView.findViewById(R.id.textView_questionsMainRecycler_header)
        val questionsContainer: LinearLayout = itemView.findViewById(R.id.linearLayout_questionsMainRecycler_questions)
    }
}
